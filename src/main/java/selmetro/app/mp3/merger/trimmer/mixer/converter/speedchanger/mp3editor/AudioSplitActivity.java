/*
 * Lets the user pick a split point in a song, preview it with a MediaPlayer, and write the song as
 * two files that meet at that point. The song arrives as an intent extra; only when it is present
 * are the views bound, the listeners wired and playback started. The right value of the range bar
 * is the split point in milliseconds: seekTo moves the player and the labels to it, the step
 * buttons nudge it, and the split click reads it. The split click releases the player, builds one
 * command with two outputs and runs it on a worker thread. On success both files are scanned, and
 * the second scan closes the loading dialog and offers a return to the dashboard; on failure
 * showSplitFailure does the closing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CommandRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.LoadingDialog;

public class AudioSplitActivity extends AppCompatActivity {

    /**
     * Read from the "songmodel" extra; when it is null no view is bound and only a warning dialog
     * is shown, so every view field stays null.
     */
    SongModel song;
    /**
     * Range bar spanning 0 to song.duration; only its selected right value is used, as the split
     * point in milliseconds.
     */
    BMPEProgressBar splitProgressBar;
    ImageView albumArtView;
    /**
     * Tracks playback position: its maximum is song.duration and its progress is the player's
     * position in milliseconds.
     */
    SeekBar progressSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView backButton;
    private TextView songNameText;
    private TextView songSubtitleText;
    ImageView playPauseButton;
    private TextView splitDurationText;
    private TextView splitAudioText;
    TextView durationGapText;
    private ImageView splitDownButton;
    private ImageView splitUpButton;

    /**
     * Null before the first startPlayback and again after a split, back press or destroy; each
     * place that releases it also sets it to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Assigned only by the split click and dismissed by showSplitFailure or secondScanListener, so
     * those paths run only after a split has begun.
     */
    LoadingDialog loadingDialog;
    AudioManager audioManager;
    /**
     * True only after pausePlayback, and set false again on resume or release; while true, the
     * play button resumes the current player instead of building a new one.
     */
    boolean paused;
    /**
     * Set to true when the song path has no dot and never set back, so it stays true for any later
     * split on this screen.
     */
    boolean noExtension = false;

    NativeBannerAd bannerAd;

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss of focus pauses; transient losses and regains leave playback
            // as it is.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer != null) {
                    pausePlayback();
                }
            }
        }
    };

    /**
     * Does nothing on completion, so the result is shown from the second scan alone, whatever
     * state the first scan is in.
     */
    MediaScannerConnection.MediaScannerConnectionClient firstScanListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }

        @Override
        public void onMediaScannerConnected() {
        }
    };

    // Shows the success dialog once the second output file has been scanned.
    MediaScannerConnection.MediaScannerConnectionClient secondScanListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The dialog work is moved to the UI thread, since views and dialogs must be touched
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    // The loading dialog is closed in every case, but the success dialog is built
                    // only while the activity is not finishing.
                    if (!isFinishing()) {
                        final AudioSplitActivity activity = AudioSplitActivity.this;

                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                .setTitle(activity.getResources().getString(R.string.alert_title_success)).setMessage("\n" + activity.getResources().getString(R.string.sucess_message))
                                .setCancelable(false)
                                .setPositiveButton(activity.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Intent intent = new Intent(activity, DashboardActivity.class);
                                        // With CLEAR_TOP, if a dashboard is already on the back
                                        // stack, the activities above it, this one included, are
                                        // removed instead of a second dashboard being stacked.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(intent);
                                    }
                                }).show();
                        // The fonts are applied after show(), since the dialog's message, title
                        // and button views are looked up on the shown dialog.
                        Typeface type = Typeface.createFromAsset(activity.getAssets(), "Regular.ttf");
                        Typeface messagetype = Typeface.createFromAsset(activity.getAssets(), "Light.ttf");

                        TextView text1 = (TextView) dialog.findViewById(android.R.id.message);
                        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);

                        Button button1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                        Button button2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);

                        text1.setTypeface(messagetype);
                        title.setTypeface(type);
                        button1.setTypeface(type);
                        button2.setTypeface(type);

                    }
                }
            });
        }

        @Override
        public void onMediaScannerConnected() {
        }
    };

    /**
     * Runs on the seek bar's handler and reposts itself every millisecond while the player plays;
     * once the player is not playing it stops, so any resume must post it again.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Reposted before the views are updated, so the chain continues for as long as
                    // playback lasts.
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * The split point is turned into text and read back as a long for the label and as an int for
     * the seek; for example 90000 sets the label to the formatted 90000 ms and moves both the seek
     * bar and the player to 90000.
     */
    public final void seekTo(Number splitPoint) {
        String splitPointText = String.valueOf(splitPoint);
        splitDurationText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(splitPointText)));
        int position = Integer.parseInt(splitPointText);
        progressSeekBar.setProgress(position);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            currentTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(mediaPlayer.getCurrentPosition())));
            // Moving the split point stops preview playback, so the user restarts from the new
            // point with the play button.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    /**
     * Requires a non-null player. Focus is not given up here, and the updater is not removed: it
     * stops on its next run because the player is no longer playing.
     */
    public final void pausePlayback() {
        paused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Each call creates a new MediaPlayer for the song, releasing the one before, and restarts the
     * seek bar at 0, with song.duration as its maximum.
     */
    final void startPlayback() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MusicUtils.createMediaPlayer(AudioSplitActivity.this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Any updater left from an earlier player is removed first, so only one chain is polling.
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        // The maximum is song.duration so that progress values, which come from getCurrentPosition
        // in milliseconds, line up with the song's length.
        progressSeekBar.setMax(song.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // The updater posted above may have run before playback started and stopped
                // itself, so it is posted again now that the player plays.
                progressSeekBar.removeCallbacks(progressUpdater);
                progressSeekBar.postDelayed(progressUpdater, 1);
            }
        });

        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            // Focus is requested only after prepare succeeds, as a transient gain, and the
            // listener pauses only on a permanent loss.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            // If the source cannot be set or prepared, the error is logged and the button goes
            // back to the play icon.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    @Override
    public void onBackPressed() {
        // The updater is removed before the player is released, so it never polls a released
        // player. Without a song no view was bound, so there is no updater to remove.
        if (progressSeekBar != null) progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            this.mediaPlayer = null;
            paused = false;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_audio_split);

        // Without a song, the whole setup below is skipped and the method ends with the warning
        // dialog.
        song = getIntent().getParcelableExtra("songmodel");
        if (song != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            splitProgressBar = (BMPEProgressBar) findViewById(R.id.SplitPointProgressSeekbar);
            albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
            progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            currentTimeText = (TextView) findViewById(R.id.currentplaytime);
            totalTimeText = (TextView) findViewById(R.id.totaltime);
            backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
            songNameText = (TextView) findViewById(R.id.SongNameTextView);
            songSubtitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
            splitDurationText = (TextView) findViewById(R.id.SplitPointDurationTextview);
            splitAudioText = (TextView) findViewById(R.id.SplitAudioTextView);
            durationGapText = (TextView) findViewById(R.id.DurationGapTextView);
            splitDownButton = (ImageView) findViewById(R.id.SplitPointDownImageView);
            splitUpButton = (ImageView) findViewById(R.id.SplitPointUpImageView);

            // The ad is requested only with a network; otherwise bannerAd stays null, which
            // onDestroy checks before releasing it.
            if (MusicUtils.isNetworkAvailable(this)) {
                bannerAd = AdHelper.createNativeBannerAd(this);
                if (bannerAd != null) {
                    bannerAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ignore callbacks for an ad other than the current one.
                            if (AudioSplitActivity.this.bannerAd == null || AudioSplitActivity.this.bannerAd != ad) {
                                return;
                            }


                            // The ad view is rendered and its container made visible only once
                            // loading has succeeded.
                            View adView = NativeBannerAdView.render(AudioSplitActivity.this, AudioSplitActivity.this.bannerAd, AdHelper.nativeBannerViewType);
                            LinearLayout linearLayout = (LinearLayout)AudioSplitActivity.this.findViewById(R.id.native_banner_ad_container);
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.addView(adView);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                    });
                    bannerAd.loadAd();
                }
            }

            // The range covers the whole song, and the split point starts halfway; for a 180000 ms
            // song it starts at 90000, and the label below shows that same value formatted.
            splitProgressBar.setRangeValues(0, song.duration);
            splitProgressBar.setNotifyWhileDragging(true);
            splitProgressBar.setSelectedRightValue(song.duration / 2);
            songNameText.setText(song.getTitle());
            songSubtitleText.setText(song.getArtist());
            durationGapText.setText(MusicUtils.getAdjustmentDuration(this));
            splitDurationText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(song.duration / 2L)));
            totalTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(song.duration)));
            try {
                // The art is loaded as a bitmap, shown at once and then handed to AlbumArtTask,
                // which swaps in a blurred version; an exception while building the request is
                // printed and the view keeps its layout image.
                Glide.with(this).load(MusicUtils.getAlbumArtUri(song.id, song.albumId).toString()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        albumArtView.setImageBitmap(bitmap);
                        new AlbumArtTask().execute(new Bitmap[]{bitmap});
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek the player; the updater's own setProgress calls
                    // pass fromUser as false and so cause no seek loop.
                    if (fromUser && mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            splitProgressBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // The player and labels follow the right thumb; both thumbs are then stored
                    // back, but only the right one is ever read as the split point.
                    seekTo(maxValue);
                    splitProgressBar.setSelectedLeftValue(minValue);
                    splitProgressBar.setSelectedRightValue(maxValue);
                }
            });

            // Each tap advances the step used by the split point buttons.
            durationGapText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter is initialised again before each access, and the stored count
                    // goes up by one, so the step label is refreshed from the new count.
                    ClickCounter.init(AudioSplitActivity.this);
                    int count = ClickCounter.getCount();
                    ClickCounter.init(AudioSplitActivity.this);
                    ClickCounter.setCount(count + 1);
                    durationGapText.setText(MusicUtils.getAdjustmentDuration(AudioSplitActivity.this));
                }
            });
            splitDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String rightValue = splitProgressBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValue.isEmpty()) {
                            long splitPoint = Long.parseLong(rightValue);
                            // The split point steps down by the current step length while it is
                            // above 0, and stops at 0.
                            if (splitPoint > 0) {
                                // For example, a split point of 3000 with a step of 5000 gives
                                // max(0, -2000) = 0, so the point lands at the start of the song.
                                long value = Math.max(0, splitPoint - MusicUtils.getSeekStepMs(AudioSplitActivity.this));
                                seekTo(Long.valueOf(value));
                                splitProgressBar.setSelectedRightValue(value);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });
            splitUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String rightValue = splitProgressBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValue.isEmpty()) {
                            long splitPoint = Long.parseLong(rightValue) + MusicUtils.getSeekStepMs(AudioSplitActivity.this);
                            // Unlike the down button, this one does not clamp: with a 180000 ms
                            // song, 178000 plus a 5000 step gives 183000, which is past the end,
                            // so the point does not move at all.
                            if (splitPoint <= song.duration) {
                                seekTo(Long.valueOf(splitPoint));
                                splitProgressBar.setSelectedRightValue(splitPoint);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            });

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: when paused, the current player resumes; when playing, it
                    // pauses and gives up focus; with no player or a stopped one, startPlayback
                    // builds a new player from the start.
                    if (!paused) {
                        if (mediaPlayer != null) {
                            if (!mediaPlayer.isPlaying()) {
                                startPlayback();
                            } else {
                                pausePlayback();
                                audioManager.abandonAudioFocus(audioFocusListener);
                            }
                        } else {
                            startPlayback();
                        }
                    } else {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // paused is true only after pausePlayback ran on a player, and every
                        // release sets it back to false, so a player exists here.
                        mediaPlayer.start();
                        paused = false;
                        // The updater stopped itself while paused, so it is posted again to resume
                        // the seek bar and time label.
                        progressSeekBar.postDelayed(progressUpdater, 1);
                        playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    }
                }
            });
            splitAudioText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadingDialog = LoadingDialog.create(AudioSplitActivity.this, "");
                    String path;
                    // The updater is removed and the player released before the command runs, and
                    // nothing here restarts playback; the play button later builds a new player.
                    progressSeekBar.removeCallbacks(progressUpdater);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        paused = false;
                    }
                    // Without a file extension the streams are re-encoded instead of copied.
                    try {
                        // The extension keeps its dot, so "/music/song.mp3" gives ".mp3"; with no
                        // dot, lastIndexOf returns -1 and substring throws, which the catch
                        // handles.
                        path = song.getPath().substring(song.getPath().lastIndexOf("."), song.getPath().length());
                    } catch (IndexOutOfBoundsException e) {
                        path = ".mp3";
                        noExtension = true;
                        e.printStackTrace();
                    }

                    // Both outputs share the "BESplit " title base in the output folder and differ
                    // only by the "_1" or "_2" suffix before the extension.
                    final String firstPath = FileUtils.buildOutputPath(AppConstants.OUTPUT_DIR, "BESplit " + song.getTitle(), "_1" + path);
                    final String secondPath = FileUtils.buildOutputPath(AppConstants.OUTPUT_DIR, "BESplit " + song.getTitle(), "_2" + path);
                    // The split value in milliseconds is formatted once and used both as the
                    // length of the first part and the start of the second, so the two parts meet
                    // at the same instant.
                    String duration = MusicUtils.formatDurationDotted((Long.valueOf(String.valueOf(splitProgressBar.getSelectedRightValue()))));
                    // One command writes both parts: up to the split point, then from it.
                    CmdModel.Builder builder = new CmdModel.Builder();
                    // Options are added in order, so each group stands before the output path it
                    // applies to: the length limit and copy mode go with the first path, and the
                    // start offset and copy mode with the second.
                    builder.addOption("-i", song.getPath());
                    builder.addOption("-t", String.valueOf(duration));
                    if (!noExtension) {
                        builder.addOption("-c", "copy");
                    }
                    // The input's metadata is carried over to each output, and the following
                    // option then sets a title with the part's suffix.
                    builder.addOption("-map_metadata", "0");
                    builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=BESplit" + song.getTitle() + "_1");
                    builder.addValue(firstPath);
                    builder.addOption("-ss", String.valueOf(duration));
                    if (!noExtension) {
                        builder.addOption("-codec", "copy");
                    }
                    builder.addOption("-map_metadata", "0");
                    builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=BESplit" + song.getTitle() + "_2");
                    builder.addValue(secondPath);
                    final CmdModel model = builder.build();
                    // The command runs off the UI thread, so its callback can arrive on a worker
                    // thread; this is why showSplitFailure and the scan listener switch to the UI
                    // thread.
                    AsyncTask.execute(() -> {
                        try {
                            Mp3EditorApplication.editorCache.execute(model, new CommandRunner.CommandCallback() {
                                @Override
                                public void onFinish(int exitCode) {
                                    // A failed command wrote no parts: the loading dialog closes
                                    // with an error. Otherwise both outputs are scanned, but only
                                    // secondScanListener dismisses the loading dialog and shows
                                    // the result.
                                    if (exitCode != 0) {
                                        showSplitFailure();
                                        return;
                                    }
                                    MusicUtils.scanFile(AudioSplitActivity.this, firstPath, firstScanListener);
                                    MusicUtils.scanFile(AudioSplitActivity.this, secondPath, secondScanListener);
                                }

                                @Override
                                public void onOutput(String line) {
                                }
                            });
                        } catch (Exception e) {
                            // An exception while starting the command ends the same way as a
                            // non-zero exit code: the dialog closes and the warning is shown.
                            e.printStackTrace();
                            showSplitFailure();
                        }
                    });
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            startPlayback();
            return;
        }
        MusicUtils.showWarningDialog(this, "" + getResources().getString(R.string.wrong_warning));
    }

    /** Closes the loading dialog and tells the user that the split failed. */
    final void showSplitFailure() {
        // Called from worker threads, so the dialog work is posted to the UI thread; the warning
        // is skipped once the activity is finishing.
        runOnUiThread(() -> {
            loadingDialog.dismiss();
            if (!isFinishing()) {
                MusicUtils.showWarningDialog(this, "" + getResources().getString(R.string.wrong_warning));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the screen ends, the player is released and the audio focus given back.
        if (mediaPlayer != null) {
            // Whenever a player exists, the views were already bound, since startPlayback runs
            // only after binding, so the seek bar is non-null here.
            progressSeekBar.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) audioManager.abandonAudioFocus(audioFocusListener);
        if (bannerAd != null) {
            bannerAd.unregisterView();
            bannerAd = null;
        }
    }

    /**
     * Blurs the loaded album art on a background thread, then shows the result on the UI thread in
     * place of the plain bitmap.
     */
    final class AlbumArtTask extends AsyncTask {
        AlbumArtTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeArt((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            Drawable drawable = (Drawable) result;
            if (drawable != null) {
                if (albumArtView.getDrawable() != null) {
                    // The current image is the first layer and the blurred one the second, so the
                    // transition ends on the blurred art.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArtView.getDrawable(), drawable});
                    albumArtView.setImageDrawable(transitionDrawable);
                    // A zero duration switches to the blurred layer at once, without a visible
                    // fade.
                    transitionDrawable.startTransition(0);
                    return;
                }
                albumArtView.setImageDrawable(drawable);
            }
        }

        /**
         * Any failure while blurring gives null, and onPostExecute then leaves the unblurred
         * bitmap in place.
         */
        private Drawable decodeArt(Bitmap... bitmap) {
            Drawable drawable;
            try {
                drawable = MusicUtils.blurBitmap(bitmap[0], AudioSplitActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                drawable = null;
            }
            return drawable;
        }
    }
}
