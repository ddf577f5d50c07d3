/*
 * Lets the user pick a time range in one song, preview it, and export a copy with that range
 * silenced. onCreate reads a SongModel from the launching intent, binds the views, and wires the
 * controls. It then starts playback; the progressUpdater runnable keeps the seek bar and clock in
 * step with the MediaPlayer. The range bar, the four step buttons and onRangeChanged keep the
 * selected range, its labels and the play position together. Saving builds a CmdModel with a
 * volume filter over the range, stores it with the other job data in static fields of
 * PerformCommand, and starts that screen. Several methods share the mediaPlayer and paused fields,
 * and each one that ends playback sets mediaPlayer to null after releasing it.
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
import android.view.MenuItem;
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
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen that reads its song from the launching intent; without one it shows a warning and binds
 * no views.
 */
public class AudioMuteActivity extends AppCompatActivity {

    NativeBannerAd nativeBannerAd;
    ImageView albumArt,playPauseButton;
    AudioManager audioManager;
    SeekBar progressSeekBar;
    /**
     * Two-thumb bar whose selected left and right values, in milliseconds from 0 to the song
     * duration, mark the range to be muted.
     */
    BMPEProgressBar muteRangeBar;
    TextView endPointText,currentTimeText,totalTimeText,startPointText,muteAudioText,durationGapText;
    /**
     * Current player; it is null before playback starts and after any path that releases it, so
     * every use checks it first.
     */
    MediaPlayer mediaPlayer;
    /**
     * True only after pausePlayback; the play button uses it to resume the same player instead of
     * building a new one from the start.
     */
    boolean paused;
    SongModel song;
    private LinearLayout topBannerAdLayout;
    private TextView songNameText,subTitleText;
    private ImageView muteStartDownImage,muteStartUpImage,muteEndUpImage,muteEndDownImage;
    private ImageView toolbarBackImage;


    /**
     * Blurs the loaded album art off the main thread and shows the result over the sharp bitmap
     * that is already displayed.
     */
    final class AlbumArtTask extends AsyncTask {

        private AlbumArtTask() {
        }

        /**
         * Blurs only the first bitmap passed in; a failure in MusicUtils.blurBitmap is logged and
         * gives null, which leaves the sharp art in place.
         */
        private Drawable decodeAlbumArt(final Bitmap... params) {
            Drawable blur = null;
            try {
                blur = MusicUtils.blurBitmap(params[0], AudioMuteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blur;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The raw AsyncTask takes Object varargs, and execute is called with a Bitmap[], so
            // that array itself arrives as params and the cast holds.
            return decodeAlbumArt((Bitmap[]) params);
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Drawable drawable = (Drawable) result;
            if (drawable != null) {
                if (albumArt.getDrawable() != null) {
                    // Cross-fades from whatever the view shows now (normally the sharp bitmap) to
                    // the blurred drawable; with nothing shown yet the blur is set directly.
                    TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), drawable});
                    albumArt.setImageDrawable(transitionDrawable);
                    // A duration of 0 makes the swap immediate rather than animated.
                    transitionDrawable.startTransition(0);
                } else albumArt.setImageDrawable(drawable);
            }
        }

        @Override
        protected final void onPreExecute() {
        }
    }

    /**
     * Pauses on a permanent loss of audio focus only; transient losses and focus gain are ignored,
     * so playback does not resume by itself.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer != null) pausePlayback();
            }
        }
    };

    /**
     * Builds a new player for every call and plays from the start, releasing the one before. The
     * seek bar is reset to 0 and its max is set to the track length in milliseconds, the same unit
     * getCurrentPosition reports.
     */
    void startPlayback() {

        // Releases the earlier player before replacing it, so a repeat call does not leave two
        // players holding the audio output.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MusicUtils.createMediaPlayer(AudioMuteActivity.this);
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        progressSeekBar.removeCallbacks(progressUpdater);
        progressSeekBar.postDelayed(progressUpdater, 1L);
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        progressSeekBar.setMax(song.duration);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(final MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // The updater posted above may have run before playback started and stopped
                // itself, so it is posted again now that the player plays.
                progressSeekBar.removeCallbacks(progressUpdater);
                progressSeekBar.postDelayed(progressUpdater, 1L);
            }
        });
        try {

            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            // Focus is requested only after prepare succeeds; if preparing throws, the catch below
            // skips the request and sets the button back to play.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        } catch (final Exception ex) {

            // Any failure to open or prepare the song path lands here and is only logged; the new
            // player is kept, not released.
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * Refreshes the seek bar and the current-time label from the player while it plays, posting
     * itself again for each update.
     */
    Runnable progressUpdater = new Runnable()
    {
        public void run()
        {
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    // Re-posting comes first, then the position is read. Once the player stops
                    // playing, the next run removes pending copies, and the loop ends until
                    // someone posts it again.
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    currentTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(mediaPlayer.getCurrentPosition())));
                }
                else progressSeekBar.removeCallbacks(progressUpdater);
            }
        }
    };

    /**
     * Runs for each range change from dragging or the step buttons. Both labels are updated, and
     * playback moves to the new start with the player paused there, so play previews from the
     * range start. Values are treated as whole milliseconds.
     */
    public final void onRangeChanged(Number leftValue, Number rightValue) {
        String left = String.valueOf(leftValue);
        final String right = String.valueOf(rightValue);
        // Each label shows its value through MusicUtils.formatDurationWithCentis; for example a
        // left value of 3000 is formatted from 3000 ms.
        this.startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(left)));
        this.endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(right)));
        if ((mediaPlayer) != null) {
            // Seeking to the left edge and moving the seek bar with it keeps the seek bar and the
            // player in step.
            mediaPlayer.seekTo(Integer.parseInt(left));
            progressSeekBar.setProgress(Integer.parseInt(left));
            currentTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(mediaPlayer.getCurrentPosition())));
            // Any change to the range stops a running preview; the user must press play again to
            // hear from the new start.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }

    /**
     * Sets paused so the play button resumes this player; audio focus is left alone here, and the
     * play button gives it up itself.
     */
    public final void pausePlayback() {
        if (mediaPlayer != null) {
            paused = true;
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }
    }

    /**
     * Called for the system back key, the toolbar back image and the home menu item alike.
     */
    public void onBackPressed()
    {
        // The updater is removed first so it cannot touch the player after release. The order
        // stop, reset, release, then null means later code sees no player at all. Without a song
        // no view was bound, so there is no updater to remove.
        if (progressSeekBar != null) progressSeekBar.removeCallbacks(progressUpdater);
        if(mediaPlayer!= null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
        // Closes the screen; onDestroy then gives back audio focus and drops the ad.
        finish();

    }

    /**
     * Binds all views, loads the optional ad and the album art, attaches every listener, and
     * finally starts playback. Playback runs last so every view the updater and the button
     * handlers touch is already bound.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_audio_mute);
        // The song arrives as a Parcelable extra under "songmodel"; its duration is in
        // milliseconds and serves as the upper bound of both bars.
        song = getIntent().getParcelableExtra("songmodel");

        // Every view lookup and listener lives inside this branch, so with no song most fields
        // stay null and later methods must null-check them.
        if (song != null){

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            muteRangeBar = findViewById(R.id.MutePointProgressSeekbar);
            albumArt = findViewById(R.id.AudioAlbumArt);
            progressSeekBar = findViewById(R.id.MusicProgressSeekbar);
            currentTimeText = findViewById(R.id.currentplaytime);
            totalTimeText = findViewById(R.id.totaltime);
            playPauseButton = findViewById(R.id.playpausefloating);
            startPointText = findViewById(R.id.MuteStartPointTextview);
            endPointText = findViewById(R.id.MuteEndPointTextview);
            muteAudioText = findViewById(R.id.MuteAudioTextView);
            topBannerAdLayout = findViewById(R.id.TopBannerAdLayout);
            songNameText = findViewById(R.id.SongNameTextView);
            subTitleText = findViewById(R.id.SongSubTitleTextView);
            durationGapText = findViewById(R.id.DurationGapTextView);
            muteStartDownImage = findViewById(R.id.MuteStartDownImageView);
            muteStartUpImage = findViewById(R.id.MuteStartUpImageView);
            muteEndUpImage = findViewById(R.id.MuteEndUpImageView);
            muteEndDownImage = findViewById(R.id.MuteEndDownImageView);
            toolbarBackImage = findViewById(R.id.ToolbarBackImageView);

            // The ad is only requested when MusicUtils reports a network; if AdHelper gives no ad
            // object, the screen works without one.
            if (MusicUtils.isNetworkAvailable(this)) {
                nativeBannerAd = AdHelper.createNativeBannerAd(this);
                if (nativeBannerAd != null) {
                    nativeBannerAd.setAdListener(new NativeAdListener() {
                        @Override
                        public final void onError(final Ad ad, final AdError adError) {
                        }

                        @Override
                        public final void onAdLoaded(final Ad ad) {

                            // Ignores callbacks after onDestroy has cleared the field, or from a
                            // different ad object, so a late load adds no view to a closing
                            // screen.
                            if (nativeBannerAd == null || nativeBannerAd != ad) {
                                return;
                            }

                            // The rendered ad view goes into its own container, which is made
                            // visible only here; until an ad loads it keeps the visibility set in
                            // the layout.
                            View adView = NativeBannerAdView.render(AudioMuteActivity.this, nativeBannerAd, AdHelper.nativeBannerViewType);
                            LinearLayout linearLayout = findViewById(R.id.native_banner_ad_container);
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.addView(adView);
                        }

                        @Override
                        public final void onAdClicked(final Ad ad) {
                        }

                        @Override
                        public final void onLoggingImpression(final Ad ad) {
                        }

                        @Override
                        public final void onMediaDownloaded(final Ad ad) {
                        }
                    });
                    nativeBannerAd.loadAd();
                }
            }

              songNameText.setText(song.getTitle());
              subTitleText.setText(song.getArtist());
              // The range starts as the whole song (0 to duration); saving in this state is
              // refused further down because the range would cover everything.
              muteRangeBar.setRangeValues(0,song.duration);
              // The current-time label shows the full duration until the progress updater first
              // overwrites it.
              currentTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(song.duration)));
              muteRangeBar.setNotifyWhileDragging(true);
              startPointText.setText(""+MusicUtils.formatDurationWithCentis(Long.valueOf(0)));
              // Shows the adjustment text from MusicUtils; the gap label's click handler re-reads
              // it after bumping the click count.
              durationGapText.setText(MusicUtils.getAdjustmentDuration(this));
              endPointText.setText(""+MusicUtils.formatDurationWithCentis(Long.valueOf(song.duration)));
              totalTimeText.setText(MusicUtils.formatDurationWithCentis(Long.valueOf(song.duration)));

                try {
                     // Glide loads the art as a Bitmap. Only when it is ready is it shown sharp
                     // and handed to AlbumArtTask for blurring, so a song with no art gets no
                     // blur.
                     Glide.with(this)
                    .load(MusicUtils.getAlbumArtUri(song.id, song.albumId).toString())
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> glideAnimation) {
                        albumArt.setImageBitmap(bitmap);
                        // A fresh task per bitmap, since an AsyncTask instance can be executed
                        // only once.
                        new AlbumArtTask().execute(new Bitmap[]{bitmap});
                    }
                });
                }catch (Exception e){
                    e.printStackTrace();
                }

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Only user drags seek the player; programmatic setProgress calls from the
                        // updater and onRangeChanged report fromUser false and cause no seek.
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

            // Forwards each drag to the activity's onRangeChanged, then writes the same values
            // back as the bar's selection so later reads of the selected values see them.
            muteRangeBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number leftValue, Number rightValue) {

                    AudioMuteActivity.this.onRangeChanged(leftValue,rightValue);
                    muteRangeBar.setSelectedLeftValue(leftValue);
                    muteRangeBar.setSelectedRightValue(rightValue);

                }
            });
            toolbarBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onBackPressed();
                }
            });
            durationGapText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the stored click count, writes it back plus one, then refreshes the
                    // gap label. The same count is read through MusicUtils for that label, and
                    // presumably for the step size used below.
                    ClickCounter.init(AudioMuteActivity.this);
                    int previousClickCount = ClickCounter.getCount();
                    ClickCounter.init(AudioMuteActivity.this);
                    ClickCounter.setCount(previousClickCount + 1);
                    durationGapText.setText(MusicUtils.getAdjustmentDuration(AudioMuteActivity.this));
                }
            });
            muteStartDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The minus button for the start moves the left edge earlier by one seek step.
                    String leftData = muteRangeBar.getSelectedLeftValue().toString();
                    String rightData = muteRangeBar.getSelectedRightValue().toString();

                    try {
                        // Parse errors are swallowed by the IllegalArgumentException catch, since
                        // NumberFormatException is a subclass of it.
                        if (!leftData.isEmpty() && !rightData.isEmpty()) {

                            long l = Long.parseLong(leftData);
                            long r = Long.parseLong(rightData);
                            // The step comes from MusicUtils on every click, so a change to the
                            // adjustment setting applies at once.
                            l = l - MusicUtils.getSeekStepMs(AudioMuteActivity.this);
                            // Example: left 5000 ms with a 1000 ms step gives 4000, which is
                            // applied; left 800 ms gives -200, and the click does nothing, so the
                            // edge stays where it is.
                            if (l > 0) {

                                onRangeChanged(l, r);
                                muteRangeBar.setSelectedLeftValue(l);

                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            muteEndDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String leftData = muteRangeBar.getSelectedLeftValue().toString();
                    String rightData = muteRangeBar.getSelectedRightValue().toString();

                    try {
                        if (!leftData.isEmpty() && !rightData.isEmpty()) {

                            long l = Long.parseLong(leftData);
                            long r = Long.parseLong(rightData);
                            // The minus button for the end moves the right edge earlier by one
                            // step, applied only while it stays after the left edge.
                            r = r - MusicUtils.getSeekStepMs(AudioMuteActivity.this);
                            // Example: left 2000, right 2500, step 1000 gives 1500, which is not
                            // greater than 2000, so nothing changes.
                            if (r > l) {

                                onRangeChanged(l, r);
                                muteRangeBar.setSelectedRightValue(r);
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            muteStartUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String leftData = muteRangeBar.getSelectedLeftValue().toString();
                    String rightData = muteRangeBar.getSelectedRightValue().toString();

                    try {
                        if (!leftData.isEmpty() && !rightData.isEmpty()) {

                            long l = Long.parseLong(leftData);
                            long r = Long.parseLong(rightData);
                            // The plus button for the start moves the left edge later, applied
                            // only while it stays before the right edge.
                            l = l + MusicUtils.getSeekStepMs(AudioMuteActivity.this);
                            if (l < r) {
                                onRangeChanged(l, r);
                                muteRangeBar.setSelectedLeftValue(l);
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            muteEndUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String leftData = muteRangeBar.getSelectedLeftValue().toString();
                    String rightData = muteRangeBar.getSelectedRightValue().toString();

                    try {
                        if (!leftData.isEmpty() && !rightData.isEmpty()) {

                            long l = Long.parseLong(leftData);
                            long r = Long.parseLong(rightData);
                            // The plus button for the end moves the right edge later, up to and
                            // including the song duration.
                            r = r + MusicUtils.getSeekStepMs(AudioMuteActivity.this);
                            // Example: duration 180000 and right 179500 with a 1000 ms step gives
                            // 180500, which is past the end, so it is ignored.
                            if (r <= song.duration) {
                                onRangeChanged(l, r);
                                muteRangeBar.setSelectedRightValue(r);
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Three cases: with no player, or one that has stopped playing, a new player
                    // starts from the top; one that is playing is paused; a paused one is resumed
                    // in place.
                    if (!paused)
                    {

                        if (mediaPlayer != null) {

                            // A player that finished the track is not playing and not paused, so
                            // pressing play rebuilds it and restarts from zero.
                            if (!mediaPlayer.isPlaying())
                            {
                                startPlayback();

                            }
                            else {
                                pausePlayback();
                                // Focus is given back on a user pause but not on a focus-loss
                                // pause, where the system has already taken it.
                                audioManager.abandonAudioFocus(focusListener);
                            }

                        }
                        else {
                            startPlayback();

                        }
                    }
                    else {

                        if ( mediaPlayer != null)
                        {
                            // Resuming asks for focus again because the pause above gave it back;
                            // the updater is re-posted since it stopped itself while paused.
                            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            mediaPlayer.start();
                            paused = false;
                            progressSeekBar.postDelayed((progressUpdater), 1);
                            playPauseButton.setImageResource(R.drawable.ic_paus_player);
                        }
                    }
                }
            });
            muteAudioText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the range as int milliseconds; r becomes its width, which is compared
                    // with the song duration.
                    String leftData = String.valueOf(muteRangeBar.getSelectedLeftValue());
                    String rightData = String.valueOf(muteRangeBar.getSelectedRightValue());
                    int l = Integer.parseInt(leftData);
                    int r = Integer.parseInt(rightData);
                    r = r - l;
                    pausePlayback();

                    // Example: duration 180000 with range 0 to 180000 gives width 180000, and the
                    // warning is shown instead of the save dialog.
                    if (r != song.duration){

                        final Dialog dialog = new Dialog(AudioMuteActivity.this, R.style.Mp3EditorDialog);
                        dialog.setContentView(R.layout.merge_filesavedialog);
                        final EditText filename = (EditText)dialog.findViewById(R.id.filename);
                        final Spinner ringtoneType = (Spinner)dialog.findViewById(R.id.ringtone_type);
                        final Spinner samplerate = (Spinner)dialog.findViewById(R.id.SampleRateSpinner);
                        final Spinner bitrate = (Spinner)dialog.findViewById(R.id.BitrateSpinner);
                        final Button save = (Button)dialog.findViewById(R.id.save);
                        final Button cancel = (Button)dialog.findViewById(R.id.cancel);
                        final TextView cutNameError = (TextView)dialog.findViewById(R.id.mp3CutnameError);
                        // The suggested name is built from the song title and " Mute " by
                        // MusicUtils.buildFileName; the user may edit it.
                        filename.setText(MusicUtils.buildFileName(song.getTitle()," Mute "));
                        ArrayList<String> array1 = new ArrayList<String>();
                        array1.add(getResources().getString(R.string.type_music));
                        array1.add(getResources().getString(R.string.type_alarm));
                        array1.add(getResources().getString(R.string.type_notification));
                        array1.add(getResources().getString(R.string.type_ringtone));
                        ArrayList<String> array2 = new ArrayList<String>();
                        array2.add("32k");
                        array2.add("64k");
                        array2.add("96k");
                        array2.add("112k");
                        array2.add("128k");
                        array2.add("192k");
                        array2.add("256k");
                        array2.add("320k");
                        ArrayList<String> array3 = new ArrayList<String>();
                        array3.add("8000 Hz");
                        array3.add("11025 Hz");
                        array3.add("12000 Hz");
                        array3.add("16000 Hz");
                        array3.add("22050 Hz");
                        array3.add("24000 Hz");
                        array3.add("32000 Hz");
                        array3.add("44100 Hz");
                        array3.add("48000 Hz");
                        ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(AudioMuteActivity.this,R.layout.spinner_view_one,array1);
                        adapter0.setDropDownViewResource(R.layout.spinner_view_second);
                        ringtoneType.setAdapter(adapter0);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(AudioMuteActivity.this,R.layout.spinner_view_one,array3);
                        adapter2.setDropDownViewResource(R.layout.spinner_view_second);
                        samplerate.setAdapter(adapter2);
                        ArrayAdapter<String> adapter1= new ArrayAdapter<String>(AudioMuteActivity.this,R.layout.spinner_view_one,array2);
                        adapter1.setDropDownViewResource(R.layout.spinner_view_second);
                        bitrate.setAdapter(adapter1);
                        // Index 7 in each list selects 320k and 44100 Hz as defaults; the indices
                        // rely on the order the entries were added above.
                        bitrate.setSelection(7);
                        samplerate.setSelection(7);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                dialog.dismiss();
                            }
                        });
                        save.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view)
                            {
                                // The name is trimmed, so a name of only spaces counts as empty
                                // and shows the required-field error.
                                String fileName = filename.getText().toString().trim();
                                int spinnerType = ringtoneType.getSelectedItemPosition();
                                String mp3Samplerate = samplerate.getSelectedItem().toString();
                                String selectedBitrate = bitrate.getSelectedItem().toString();
                                // The output is built only for a non-empty name; otherwise the
                                // dialog stays open with the error shown.
                                if (fileName.length() != 0) {

                                    dialog.dismiss();
                                    // Strips the unit so a choice like "44100 Hz" is passed on as
                                    // "44100".
                                    mp3Samplerate = mp3Samplerate.replaceAll("Hz","").trim();
                                    // The preview player is stopped and released before handing
                                    // off, so it cannot keep playing or hold the file while the
                                    // next screen runs.
                                    progressSeekBar.removeCallbacks(progressUpdater);
                                    if(mediaPlayer!= null) {

                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        paused = false;
                                    }
                                    String extension = ".mp3";
                                    // The output path joins the shared output directory, the typed
                                    // name and ".mp3" through FileUtils.buildOutputPath.
                                    String muteOutFile = FileUtils.buildOutputPath(AppConstants.outputDirectory, fileName, extension);

                                    String leftData = String.valueOf(muteRangeBar.getSelectedLeftValue());
                                    String rightData = String.valueOf(muteRangeBar.getSelectedRightValue());
                                    // The selected range is read again at save time, and both ends
                                    // in milliseconds are turned into the form the filter needs by
                                    // MusicUtils.formatSeconds.
                                    String start = MusicUtils.formatSeconds(Long.valueOf(leftData));
                                    String end = MusicUtils.formatSeconds(Long.valueOf(rightData));
                                    CmdModel.Builder cmdBuilder = new CmdModel.Builder();
                                    cmdBuilder.addArg("-y");
                                    cmdBuilder.addOption("-i",(song.getPath()));
                                    // The volume filter is enabled only while t lies between start
                                    // and end, and sets volume to 0 there; the rest of the track
                                    // passes through at its original level.
                                    cmdBuilder.addOption("-af", "volume=enable='between(t," + start + "," + end + ")':volume=0"); // ffmpeg -i audio.mp3 -af "volume=enable='between(t,3,5)':volume=0" audio_mute.mp3
                                    // Option names for sample rate, bitrate and metadata are
                                    // looked up by key through Mp3EditorApplication.getSecureKey
                                    // rather than written here.
                                    cmdBuilder.addOption("-"+ Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(mp3Samplerate));
                                    cmdBuilder.addOption("-"+Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(selectedBitrate));
                                    // The metadata option is added twice, once with the title and
                                    // once with the current calendar year.
                                    cmdBuilder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + fileName);
                                    cmdBuilder.addOption("-"+Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
                                    cmdBuilder.addValue(muteOutFile);
                                    CmdModel cmdModel = cmdBuilder.build();

                                    // PerformCommand reads its job from these static fields, so
                                    // all of them must be set before the intent is started.
                                    PerformCommand.timeText = "Mute..";
                                    PerformCommand.cmdModel = cmdModel;
                                    PerformCommand.filePath = muteOutFile;
                                    PerformCommand.saveAsType = spinnerType;
                                    PerformCommand.totalDuration = song.duration;
                                    Intent intent = new Intent(AudioMuteActivity.this, PerformCommand.class);
                                    startActivity(intent);
                                    // Finishing here ends the mute screen, so back from the next
                                    // screen does not return to it.
                                    finish();
                                }
                                else {

                                    // Shows the required-field message under the name box and
                                    // moves focus there for correction.
                                    cutNameError.setText(""+"* "+getResources().getString(R.string.required_field));
                                    filename.requestFocus();
                                }

                            }
                        });
                        dialog.show();

                    }else MusicUtils.showWarningDialog(AudioMuteActivity.this,""+getResources().getString(R.string.warning_mute_1));

                }
            });

            // Playback starts as soon as the screen opens, from the beginning of the song.
            startPlayback();

        } else {

            // With no song there is nothing to edit; only a warning dialog is shown, and every
            // view field stays unbound.
            MusicUtils.showWarningDialog(this,""+getResources().getString(R.string.wrong_warning));

        }
    }

    /**
     * Cleans up whether the screen ended through back, save or the system. The ad is dropped, and
     * the player and its updater are stopped if still present.
     */
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
        // However the screen ends, the player is released and the audio focus given back.
        if (mediaPlayer != null) {
            // progressSeekBar is bound here, since a player only exists after onCreate took the
            // song branch and bound the views.
            progressSeekBar.removeCallbacks(progressUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The audio manager is set only in the song branch, hence the null check.
        if (audioManager != null) audioManager.abandonAudioFocus(focusListener);
    }

    /**
     * The toolbar home item runs the same release-and-finish path as the back key; other items go
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
