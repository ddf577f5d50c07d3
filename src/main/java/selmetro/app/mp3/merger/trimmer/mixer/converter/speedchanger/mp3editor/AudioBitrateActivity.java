/*
 * Plays a chosen song, reads its current bitrate from an info command, and lets the user pick a
 * lower bitrate on a range bar before handing a re-encode command to PerformCommand. onCreate
 * takes the SongModel from the intent, binds the views, runs an "-i" command in the background
 * through Mp3EditorApplication.editorCache, and writes the parsed bitrate into the labels and
 * range bar. It also loads the album art with Glide, blurs it in ArtworkTask and starts playback.
 * The mediaPlayer, the paused flag and the progressUpdater runnable are shared by the play/pause,
 * seek, save, back and destroy paths; back, save and destroy remove the updater before releasing
 * the player. Saving builds a CmdModel, stores it and its settings in PerformCommand's static
 * fields, then starts that activity and finishes this one.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.util.ArrayList;

public class AudioBitrateActivity extends AppCompatActivity {

    private LinearLayout topBannerLayout;
    ImageView albumArtView, playPauseButton;
    private TextView currentTimeView, totalTimeView, songNameView, songSubtitleView, changeBitrateLabel;
    TextView newBitrateView, originalBitrateView;
    SeekBar progressBar;
    BMPEProgressBar rangeSeekBar;
    private ImageView backButton;
    AudioManager audioManager;
    SongModel song;
    MediaPlayer mediaPlayer;
    /**
     * Set to true by pausePlayback and cleared when playback resumes or the player is torn down;
     * the play/pause button checks it before looking at the player, so a true value means the next
     * tap resumes the same player instead of creating a new one.
     */
    boolean paused;
    private boolean playOnPrepare = false;
    /**
     * Kept in a field so onAdLoaded can check that the loaded ad is this one, and so onDestroy can
     * unregister it.
     */
    NativeBannerAd bannerAd;

    @Override
    public void onBackPressed() {
        // The updater is removed before the player is released, so it stops rescheduling itself.
        // Without a song no view was bound, so there is no updater to remove.
        if (progressBar != null) progressBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            // Nulling the player makes the seek listener, the focus listener and the progress
            // updater skip it from now on.
            mediaPlayer = null;
            paused = false;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_bitrate);
        Mp3EditorApplication.applyLocale(this);
        // When the extra is missing, all view binding is skipped and only a warning dialog is
        // shown, so the view fields, the player and audioManager stay null; onBackPressed and
        // onDestroy guard for that.
        song = this.getIntent().getParcelableExtra("songmodel");
        if (song != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            albumArtView = (ImageView) findViewById(R.id.AudioAlbumArt);
            progressBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            currentTimeView = (TextView) findViewById(R.id.currentplaytime);
            totalTimeView = (TextView) findViewById(R.id.totaltime);
            songNameView = (TextView) findViewById(R.id.SongNameTextView);
            songSubtitleView = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
            topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
            rangeSeekBar = (BMPEProgressBar) findViewById(R.id.NewBitrateRangeSeekbar);
            backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
            changeBitrateLabel = (TextView) findViewById(R.id.ChangeBitrateTextView);
            newBitrateView = (TextView) findViewById(R.id.NewBitrateTextView);
            originalBitrateView = (TextView) findViewById(R.id.OriginalBitrateTextView);
            // An ad is only requested when a network is available, and AdHelper may return null,
            // in which case no listener is set.
            if (MusicUtils.isNetworkAvailable(this)) {
                bannerAd = AdHelper.createNativeBannerAd(this);
                if (bannerAd != null) {
                    bannerAd.setAdListener(new NativeAdListener() {

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // A callback for a different or discarded ad is ignored; after
                            // onDestroy sets bannerAd to null, a late load also returns here.
                            if (bannerAd == null || bannerAd != ad) {
                                return;
                            }
                            // Inflate Native Banner Ad into Container
                            View adView = NativeBannerAdView.render(AudioBitrateActivity.this, bannerAd, AdHelper.nativeBannerViewType);
                            LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                            adContainer.setVisibility(View.VISIBLE);
                            adContainer.addView(adView);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    bannerAd.loadAd();
                }
            }
            // onPreExecute runs on the UI thread and builds a command with only the input file,
            // and doInBackground runs it; any view change made from the output callback is posted
            // with runOnUiThread.
            new AsyncTask<Void, Void, Void>() {

                CmdModel model;


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CmdModel.Builder builder = new CmdModel.Builder();
                    builder.addOption("-i", song.getPath());
                    model = builder.build();
                }

                private Void runCommand() {
                    try {
                        // A failure to start the command is only logged, and the bitrate labels
                        // and range bar then keep their layout defaults.
                        Mp3EditorApplication.editorCache.execute(model, new CommandRunner.CommandCallback() {

                            @Override
                            public void onFinish(final int resultCode) {
                                Log.d("PROCESS COMPLETE", String.valueOf(resultCode));
                            }

                            @Override
                            public void onOutput(String line) {
                                try {
                                    // Lines for which parseAudioInfo returns null are skipped, so
                                    // only the audio info line changes the views.
                                    String filterData = MusicUtils.parseAudioInfo(line);
                                    if (filterData != null) {
                                        // the bitrate is the fourth comma-separated field
                                        String[] parts = filterData.split(",");
                                        // A line with fewer than four fields throws here; the
                                        // catch below logs it and the line is ignored.
                                        final String bitrate = parts[3];
                                        runOnUiThread(new Runnable() {
                                            @Override
                            public void run() {
                                                newBitrateView.setText("" + bitrate);
                                                originalBitrateView.setText("" + bitrate);
                                                // The range is set twice; the second call, using the
                                                // parsed bitrate, is the one that stays, so the bar
                                                // spans 0 to the original bitrate with its right
                                                // thumb at the top.
                                                rangeSeekBar.setRangeValues(0, song.duration);
                                                rangeSeekBar.setNotifyWhileDragging(true);
                                                rangeSeekBar.setSelectedRightValue(song.duration);

                                                // The field may carry a leading space from the
                                                // split, so the unit is removed and the rest
                                                // trimmed: " 128 kb/s" becomes " 128 " and then 128.
                                                long convertedContent = Long.parseLong(bitrate.replaceAll("kb/s", "").trim());
                                                rangeSeekBar.setRangeValues(0, convertedContent);
                                                rangeSeekBar.setNotifyWhileDragging(true);
                                                rangeSeekBar.setSelectedRightValue(convertedContent);
                            }
                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    return runCommand();
                }
            }.execute();

            songNameView.setText(song.getTitle());
            songSubtitleView.setText(song.getArtist());
            // The seek bar's maximum is this duration and its progress comes from
            // getCurrentPosition, which is in milliseconds, so the duration is used in the same
            // unit.
            long totalTime = song.duration;
            totalTimeView.setText("" + MusicUtils.formatShortDuration(totalTime));
            try {
                // The sharp art is shown as soon as Glide delivers the bitmap, and the same bitmap
                // is then passed to ArtworkTask to be blurred off the UI thread; errors while
                // setting up the load are only logged.
                Glide.with(this).load(MusicUtils.getAlbumArtUri(song.id, song.albumId).toString()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        albumArtView.setImageBitmap(resource);
                        new ArtworkTask().execute(resource);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; the updater's own setProgress calls report
                    // fromUser as false, so they do not seek back into the track.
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
            rangeSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // Only the right thumb sets the new bitrate: a maxValue of 96 shows "96 kb/s",
                    // while the left value is only written back to the bar.
                    String format = String.valueOf(maxValue);
                    String bitrate = format + " kb/s";
                    newBitrateView.setText(bitrate);

                    rangeSeekBar.setSelectedLeftValue(minValue);
                    rangeSeekBar.setSelectedRightValue(maxValue);
                }
            });

            changeBitrateLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pausePlayback();
                    final Dialog dialog = new Dialog(AudioBitrateActivity.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText filenameField = (EditText) dialog.findViewById(R.id.filename);
                    Button saveButton = (Button) dialog.findViewById(R.id.save);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel);

                    LinearLayout bitrateLayout = (LinearLayout) dialog.findViewById(R.id.BitrateDialogLayout);
                    TextView formateRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);
                    final Spinner ringToneTypeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner bitRateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

                    // The dialog layout also holds bitrate and sample-rate controls; they are
                    // hidden here, leaving the file name field and the save-type spinner.
                    bitrateLayout.setVisibility(View.GONE);
                    bitRateSpinner.setVisibility(View.GONE);
                    sampleRateSpinner.setVisibility(View.GONE);
                    formateRateLabel.setVisibility(View.GONE);

                    ArrayList<String> spinnerArray = new ArrayList<>();
                    spinnerArray.add(AudioBitrateActivity.this.getResources().getString(R.string.type_music));
                    spinnerArray.add(AudioBitrateActivity.this.getResources().getString(R.string.type_alarm));
                    spinnerArray.add(AudioBitrateActivity.this.getResources().getString(R.string.type_notification));
                    spinnerArray.add(AudioBitrateActivity.this.getResources().getString(R.string.type_ringtone));

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(AudioBitrateActivity.this, R.layout.spinner_view_one, spinnerArray);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_view_second);

                    ringToneTypeSpinner.setAdapter(spinnerArrayAdapter);
                    bitRateSpinner.setSelection(7);
                    sampleRateSpinner.setSelection(7);
                    final TextView cutNameError = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                    // The suggested name is built from the song title plus " Bitrate".
                    filenameField.setText(MusicUtils.buildFileName(song.getTitle(), " " + "Bitrate"));

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                public void onClick(View v) {
                            String filename = filenameField.getText().toString().trim();
                            // Positions follow the order the array was filled: music is 0,
                            // alarm 1, notification 2 and ringtone 3.
                            int saveType = ringToneTypeSpinner.getSelectedItemPosition();
                            // An empty name keeps the dialog open with an error message; any other
                            // name closes it before the command is built.
                            if (filename.length() == 0) {
                                cutNameError.setText("* required filed.");
                                filenameField.requestFocus();
                                return;
                            } else {
                                dialog.dismiss();
                            }
                            String extension = null;
                            try {
                                // The extension is taken from the last dot, dot included, so
                                // "/music/song.m4a" gives ".m4a"; a path without a dot makes
                                // lastIndexOf return -1, substring throws, and ".mp3" is used.
                                extension = song.getPath().substring(song.getPath().lastIndexOf("."), song.getPath().length());
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                extension = ".mp3";
                            }
                            final String fileName = FileUtils.buildOutputPath(AppConstants.BITRATE_DIR, filename, extension);
                            // The right thumb's value becomes the target bitrate, so a value of 96
                            // is passed below as "96k".
                            String newBitrate = String.valueOf(rangeSeekBar.getSelectedRightValue());

                            CmdModel.Builder builder = new CmdModel.Builder();
                            builder.addOption("-i", song.getPath());
                            // The option names come from getSecureKey, and each is prefixed with a
                            // dash to form a command flag.
                            builder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), newBitrate + "k");
                            builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + filename);
                            // The output path is added as a bare value after all the options.
                            builder.addValue(fileName);
                            CmdModel mainCmd = builder.build();

                            // The updater is stopped and the player released before leaving, so
                            // nothing keeps playing or posting while the command runs.
                            progressBar.removeCallbacks(progressUpdater);
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                paused = false;
                            }
                            // PerformCommand gets its inputs only through these static fields, so
                            // they are all set before startActivity; finish then removes this
                            // screen from the back stack.
                            Intent intent = new Intent(AudioBitrateActivity.this, PerformCommand.class);
                            PerformCommand.timeText = "Bitrate...";
                            PerformCommand.cmdModel = mainCmd;
                            PerformCommand.filePath = fileName;
                            PerformCommand.saveAsType = saveType;
                            PerformCommand.totalDuration = song.duration;
                            startActivity(intent);
                            AudioBitrateActivity.this.finish();
                        }
                    });
                    dialog.show();
                }
            });
            playPauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Not paused with no player starts fresh; not paused and playing pauses and
                    // gives up focus; not paused with a player that is not playing, such as one
                    // that reached the end, starts again with a new player; paused resumes the
                    // existing player.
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
                        if (mediaPlayer != null) {
                            // On resume, focus is asked for again and the updater is reposted,
                            // because it stopped itself while the player was paused.
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            mediaPlayer.start();
                            paused = false;
                            progressBar.postDelayed(progressUpdater, 1);
                            playPauseButton.setImageResource(R.drawable.ic_paus_player);
                        }
                    }
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Playback begins as soon as the screen opens.
            startPlayback();
        } else {
            MusicUtils.showWarningDialog(AudioBitrateActivity.this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    /**
     * Replaces any old player with a new one, resets the seek bar and updater, prepares the song
     * synchronously and only then asks for audio focus; if setting the source or preparing fails,
     * the error is logged and the button goes back to the play icon.
     */
    void startPlayback() {
        // A player left from an earlier start, such as one that played to the end, is released.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MusicUtils.createMediaPlayer(this);
        // A partial wake lock keeps the CPU running during playback when the screen turns off;
        // this needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        progressBar.removeCallbacks(progressUpdater);
        progressBar.postDelayed(progressUpdater, 1);
        progressBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);

        // With the maximum equal to the duration, a player position in milliseconds can be set as
        // the progress directly.
        progressBar.setMax(song.duration);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The updater posted above may have run before playback started and stopped
                // itself, so it is posted again now that the player plays.
                progressBar.removeCallbacks(progressUpdater);
                progressBar.postDelayed(progressUpdater, 1);
            }
        });
        try {
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * Sets the flag first so the next button tap resumes this player; audio focus is not given up
     * here, only by the button's pause branch.
     */
    public void pausePlayback() {
        paused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Only a permanent loss of focus pauses playback; transient losses are ignored, and nothing
     * resumes playback when focus returns.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer != null) {
                    pausePlayback();
                }
            }
        }
    };

    /**
     * While the player is playing, it reposts itself with a 1 ms delay and copies the position
     * into the seek bar and time label; once playback stops it removes itself, so each start or
     * resume must post it again, and a null player just ends the loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    progressBar.postDelayed(progressUpdater, 1);
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeView.setText(MusicUtils.formatShortDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else {
                    progressBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    /**
     * Blurs the album art off the UI thread and swaps it into albumArtView when done; it is
     * started from the Glide callback once the sharp bitmap is showing.
     */
    final class ArtworkTask extends AsyncTask<Bitmap, Void, Drawable> {
        private ArtworkTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        private Drawable loadArtwork(Bitmap... params) {
            Drawable drawable = null;
            try {
                // A failed blur returns null, and onPostExecute then leaves the sharp art in
                // place.
                drawable = MusicUtils.blurBitmap(params[0], AudioBitrateActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            return loadArtwork(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // When art is already showing, a two-layer TransitionDrawable goes from it to the
                // blurred version; a duration of 0 shows the blurred layer at once.
                if (albumArtView.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{albumArtView.getDrawable(), result});
                    albumArtView.setImageDrawable(td);
                    td.startTransition(0);
                } else {
                    albumArtView.setImageDrawable(result);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's view is unregistered and the field nulled so a late onAdLoaded returns
        // early.
        if (bannerAd != null) {
            bannerAd.unregisterView();
            bannerAd = null;
        }
        // However the screen ends, the player is released and the audio focus given back.
        if (mediaPlayer != null) {
            progressBar.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // audioManager is null when no song was passed, so focus is only given back when it was
        // set up.
        if (audioManager != null) audioManager.abandonAudioFocus(audioFocusListener);
    }
}
