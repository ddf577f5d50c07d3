/*
 * Previews an audio track at an adjustable speed and pitch through ExoPlayer, then turns the
 * chosen settings into a conversion command and hands it to PerformCommand. onCreate reads a
 * SongModel from the intent, wires the views, probes the track's sample rate, sets both range bars
 * to 50–200, loads the album art and starts playback. Speed and pitch are stored as the bar value
 * divided by 100 and shared by the live preview and the save dialog. The player is built in
 * initPlayer and createPlayer, paused by pausePlayback, and torn down by releasePlayer, and
 * progressUpdater keeps polling only while a player exists and is not paused.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.io.IOException;
import java.util.ArrayList;

/**
 * All views and listeners are set up only when the intent carried a song, so every handler below
 * assumes the views and the song are present.
 */
public class SpeedChangerActivity extends AppCompatActivity {

    //Store current speed and pitch values
    float speedValue = 1.0f, pitchValue = 1.0f;
    private ImageView speedDownButton, speedUpButton, pitchDownButton, pitchUpButton, toolbarBackImage;
    ImageView playPauseButton, albumArtImage;
    private TextView changeNowText, speedValueText, currentTimeText, pitchValueText, totalTimeText, songNameText, songSubTitleText;
    BMPEProgressBar speedSeekBar, pitchSeekBar;
    SeekBar musicSeekBar;
    NativeBannerAd bannerAd;
    /**
     * Set true by pausePlayback and false on resume, on player creation and on release; the
     * progress loop and the play button both branch on it.
     */
    boolean paused = false;
    private AudioManager audioManager;
    SongModel song;
    /**
     * Sample rate of the source's first track, with 44100 used when probing fails; the save
     * command multiplies it by the pitch.
     */
    int sampleRate;
    /**
     * Reposts itself every 1 ms while playing, so the seek bar and time label follow
     * player.getCurrentPosition().
     * When paused it removes its pending callbacks. Once player is null it stops reposting, and
     * the loop ends.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (!paused) {
                    // Posting the next run before updating the views keeps the loop alive even if
                    // an update call throws partway.
                    musicSeekBar.postDelayed(progressUpdater, 1);
                    musicSeekBar.setProgress((int) player.getCurrentPosition());
                    currentTimeText.setText(MusicUtils.formatShortDuration(player.getCurrentPosition()));
                } else {
                    musicSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A permanent or a transient loss pauses playback. Other focus changes, including
            // ducking, leave it playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayback();
            }
        }
    };
    /**
     * Null before createPlayer and after releasePlayer; each use below checks for null first, and
     * the play button treats null as "build a new player".
     */
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private Timeline.Window timelineWindow;
    private BandwidthMeter bandwidthMeter;
    /**
     * Set true in initPlayer and passed to setPlayWhenReady, so a new player starts playing as
     * soon as it is prepared.
     */
    private boolean playWhenReady;
    private DataSource.Factory dataSourceFactory;

    //Apply the speed and pitch to music
    private void applySpeedAndPitch(float speed, float pitch) {

        if (player != null) {
            PlaybackParameters param = new PlaybackParameters(speed, pitch);
            player.setPlaybackParameters(param);
        }

    }

    //Fill the spinner used in dialog
    private void fillSpinner(Spinner spinner, ArrayList<String> items) {

        // The first layout draws the closed spinner and the second draws each row of the opened
        // drop-down.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_view_one, items);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(spinnerArrayAdapter);

    }

    /**
     * dataSourceFactory must exist before createPlayer, which uses it to open the song; the
     * bandwidth meter doubles as the factory's transfer listener.
     */
    final void initPlayer() {
        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        timelineWindow = new Timeline.Window();
        createPlayer();
    }

    private void createPlayer() {

        // Calling this while a player already exists does nothing, so only one player is ever
        // live.
        if (player == null) {
            // Focus is requested before the player starts so that audioFocusListener can pause it
            // if another app takes the audio.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(new Player.EventListener() {
                @Override
                public void onPositionDiscontinuity() {

                }

                @Override
                public void onTimelineChanged() {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady) {
                    if (playWhenReady) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    }
                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onPlayerError() {

                }
            });
            player.setPlayWhenReady(playWhenReady);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The song path is parsed as a URI, so a plain file path and a content URI both go
            // through the extractor source.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(song.getPath()), dataSourceFactory, extractorsFactory);
            player.prepare(mediaSource);
            paused = false;
            // Starts the progress loop from zero and shows the pause icon, because the player was
            // told to play when ready.
            musicSeekBar.postDelayed(progressUpdater, 1);
            musicSeekBar.setProgress(0);
            playPauseButton.setImageResource(R.drawable.ic_paus_player);
        }

    }

    /**
     * Used by the pause button, onPause and audio focus loss; the player stays prepared, so
     * pressing play resumes at the same position.
     */
    final void pausePlayback() {

        if (player != null) {
            player.setPlayWhenReady(false);
            paused = true;
            playPauseButton.setImageResource(R.drawable.ic_play_player);
        }

    }

    /**
     * Nulling player makes the play button call initPlayer next time. It also ends the progress
     * loop, which checks player for null. The audio focus is given back with the player.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.b();
            player.release();
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
            paused = false;
            trackSelector = null;
        }
    }

    /**
     * Shares the divide-by-100 rule with onPitchChanged, then applies the new speed together with
     * the current pitch.
     */
    public final void onSpeedChanged(Number newValue) {
        // The value goes through its text form, so both a seek bar Number and the buttons' Long
        // parse; for example 150 becomes 1.5f and 99 becomes 0.99f.
        float value = Integer.parseInt(String.valueOf(newValue)) / 100f;
        speedValueText.setText(String.valueOf(value));
        speedValue = value;
        applySpeedAndPitch(speedValue, pitchValue);
    }

    // Set the pitch when value changed
    public final void onPitchChanged(Number newValue) {
        float value = Integer.parseInt(String.valueOf(newValue)) / 100f;
        pitchValueText.setText(String.valueOf(value));
        pitchValue = value;
        applySpeedAndPitch(speedValue, pitchValue);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first; releasing here stops the audio at once
        // instead of waiting for onDestroy.
        releasePlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        // Keeps the display on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_speed_changer);

        // The extra is read under the key "songmodel"; if it is absent, only the warning dialog
        // below is shown and nothing else is set up.
        song = getIntent().getParcelableExtra("songmodel");
        if (song != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            //InitViews
            changeNowText = (TextView) findViewById(R.id.ChangeNowTextView);
            speedValueText = (TextView) findViewById(R.id.SpeedValueTextView);
            speedSeekBar = (BMPEProgressBar) findViewById(R.id.SpeedSeekbar);
            pitchSeekBar = (BMPEProgressBar) findViewById(R.id.PitchSeekbar);
            currentTimeText = (TextView) findViewById(R.id.currentplaytime);
            albumArtImage = (ImageView) findViewById(R.id.AudioAlbumArt);
            totalTimeText = (TextView) findViewById(R.id.totaltime);
            songNameText = (TextView) findViewById(R.id.SongNameTextView);
            songSubTitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
            musicSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            pitchValueText = (TextView) findViewById(R.id.PitchValueTextView);
            speedDownButton = (ImageView) findViewById(R.id.SpeedvalueDownImageView);
            speedUpButton = (ImageView) findViewById(R.id.SpeedvalueUpImageView);
            pitchDownButton = (ImageView) findViewById(R.id.PitchvalueDownImageView);
            pitchUpButton = (ImageView) findViewById(R.id.PitchvalueUpImageView);
            toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);


            // An ad is requested only when a network is available; the banner container stays as
            // the layout left it until an ad loads.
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
                            // Ignores callbacks for any other ad object, and ones that arrive
                            // after onDestroy has nulled bannerAd.
                            if (bannerAd == null || bannerAd != ad) {
                                return;
                            }

                            // Inflate Native Banner Ad into Container
                            View adView = NativeBannerAdView.render(SpeedChangerActivity.this, bannerAd,
                                    AdHelper.nativeBannerViewType);
                            LinearLayout nativeBannerAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                            nativeBannerAdContainer.setVisibility(View.VISIBLE);
                            nativeBannerAdContainer.addView(adView);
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

            //Get the sample rate of the track
            try {
                if (song.getPath() != null) {
                    if (!song.getPath().isEmpty()) {
                        // Only track 0 is read, on the assumption that the first track carries the
                        // audio format with a sample rate.
                        MediaExtractor mex = new MediaExtractor();
                        try {
                            // A failure to open the source is only logged; an exception from the
                            // later calls is caught below and sets 44100.
                            mex.setDataSource(song.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            MediaFormat mf = mex.getTrackFormat(0);
                            if (mf != null) {
                                sampleRate = mf.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            sampleRate = 44100;
                        }
                        // Releases the extractor once the rate is read, since it is not used
                        // again.
                        mex.release();
                    } else {
                        sampleRate = 44100;
                    }
                } else {
                    sampleRate = 44100;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sampleRate = 44100;
            }

            //Sets maximum range of seekbars
            speedSeekBar.setRangeValues(50, 200);
            speedSeekBar.setNotifyWhileDragging(true);
            speedSeekBar.setSelectedRightValue(100);
            // Setting the max to the song duration lets the bar's progress be the player position
            // directly, with no scaling in progressUpdater or on seek.
            musicSeekBar.setMax(song.duration);
            totalTimeText.setText(MusicUtils.formatShortDuration(Long.valueOf(song.duration)));

            pitchSeekBar.setRangeValues(50, 200);
            pitchSeekBar.setNotifyWhileDragging(true);
            pitchSeekBar.setSelectedRightValue(100);

            //Try to load the album art
            try {
                // Glide delivers the bitmap on the main thread; it is shown sharp at once, and
                // AlbumArtTask then swaps in a blurred copy.
                Glide
                        .with(this).load(MusicUtils.getAlbumArtUri(song.id, song.albumId).toString())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap albumArtBitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                                albumArtImage.setImageBitmap(albumArtBitmap);
                                new AlbumArtTask().execute(new Bitmap[]{albumArtBitmap});

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //SetSongName
            songNameText.setText(song.getTitle());
            songSubTitleText.setText(song.getSubtitle());

            //SeekBar listener for music seeking
            musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Only drags by the user seek the player, so the setProgress calls from
                    // progressUpdater never cause a seek back.
                    if (fromUser) {
                        if (player != null) {
                            player.seekTo(progress);
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Listener for change the speed when seekbar value updated
            speedSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number min, Number max) {

                    // Only the right thumb carries the value; the left thumb is set back to the
                    // reported min each time.
                    onSpeedChanged(max);
                    speedSeekBar.setSelectedLeftValue(min);
                    speedSeekBar.setSelectedRightValue(max);

                }
            });

            // Listener for change the pitch when seekbar value updated
            pitchSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number min, Number max) {

                    // Pitch follows the same rule as speed: the right thumb is the value, divided
                    // by 100.
                    onPitchChanged(max);
                    pitchSeekBar.setSelectedLeftValue(min);
                    pitchSeekBar.setSelectedRightValue(max);

                }
            });

            // Listener for show dialog when converting click action happened
            changeNowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Speed and pitch are copied when the dialog opens, so bar changes made while
                    // it is showing do not reach the command.
                    final float speed = speedValue;
                    final float pitch = pitchValue;
                    final Dialog dialog = new Dialog(SpeedChangerActivity.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText fileNameText = (EditText) dialog.findViewById(R.id.filename);
                    Button saveButton = (Button) dialog.findViewById(R.id.save);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                    final Spinner saveAsTypeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                    final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner bitrateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);

                    ArrayList<String> saveAsTypeStrings = new ArrayList<>();
                    saveAsTypeStrings.add(getResources().getString(R.string.type_music));
                    saveAsTypeStrings.add(getResources().getString(R.string.type_alarm));
                    saveAsTypeStrings.add(getResources().getString(R.string.type_notification));
                    saveAsTypeStrings.add(getResources().getString(R.string.type_ringtone));

                    ArrayList<String> bitrateStrings = new ArrayList<>();
                    bitrateStrings.add("32k");
                    bitrateStrings.add("64k");
                    bitrateStrings.add("96k");
                    bitrateStrings.add("112k");
                    bitrateStrings.add("128k");
                    bitrateStrings.add("192k");
                    bitrateStrings.add("256k");
                    bitrateStrings.add("320k");

                    ArrayList<String> sampleRateStrings = new ArrayList<>();
                    sampleRateStrings.add("8000 Hz");
                    sampleRateStrings.add("11025 Hz");
                    sampleRateStrings.add("12000 Hz");
                    sampleRateStrings.add("16000 Hz");
                    sampleRateStrings.add("22050 Hz");
                    sampleRateStrings.add("24000 Hz");
                    sampleRateStrings.add("32000 Hz");
                    sampleRateStrings.add("44100 Hz");
                    sampleRateStrings.add("48000 Hz");

                    fillSpinner(saveAsTypeSpinner, saveAsTypeStrings);
                    fillSpinner(sampleRateSpinner, sampleRateStrings);
                    fillSpinner(bitrateSpinner, bitrateStrings);
                    // Index 7 selects "320k" in the bitrate list and "44100 Hz" in the sample rate
                    // list, matching the order in which they are added.
                    bitrateSpinner.setSelection(7);
                    sampleRateSpinner.setSelection(7);
                    fileNameText.setText(MusicUtils.buildFileName(song.getTitle(), "change_speed"));
                    final TextView errorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // An empty name after trimming leaves the dialog open and shows the
                            // validation message instead.
                            String fileName = fileNameText.getText().toString().trim();
                            // Music is 0, alarm 1, notification 2 and ringtone 3, following the
                            // order the list is filled in.
                            int savedAsTypePosition = saveAsTypeSpinner.getSelectedItemPosition();
                            String sampleRateText = sampleRateSpinner.getSelectedItem().toString();
                            String bitrateText = bitrateSpinner.getSelectedItem().toString();
                            if (fileName.length() != 0) {
                                dialog.dismiss();
                                // Turns "44100 Hz" into "44100" for the sample rate option.
                                sampleRateText = sampleRateText.replaceAll("Hz", "").trim();
                                int finalSampleRate = sampleRate;
                                // The tempo is speed divided by pitch, so tempo times pitch gives
                                // back the chosen speed; for speed 1.5 and pitch 1.25 the tempo is
                                // 1.2 and the rate term below is 44100 * 1.25 = 55125.0.
                                float updatedTempo = speed / pitch;
                                String extension;
                                try {
                                    // Keeps the source extension, for example "/music/song.mp3"
                                    // gives ".mp3"; a path with no dot makes substring throw, and
                                    // ".mp3" is used instead.
                                    extension = song.getPath().substring(song.getPath().lastIndexOf("."), song.getPath().length());
                                } catch (IndexOutOfBoundsException iex) {
                                    iex.printStackTrace();
                                    extension = ".mp3";
                                }
                                final String outputFile = FileUtils.buildOutputPath(AppConstants.outputDirectory,
                                        fileName, extension);
                                CmdModel.Builder pitchCmdModelBuilder = new CmdModel.Builder();
                                // Arguments are added in order: "-y", the input through "-i", the
                                // filter, the extra options, and the output path last as a plain
                                // value.
                                pitchCmdModelBuilder.addArg("-y");
                                pitchCmdModelBuilder.addOption("-i", song.getPath());
                                // The option name and the text around the two numbers come from
                                // getSecureKey; the numbers are the tempo and the probed sample
                                // rate times the pitch, written as float text.
                                pitchCmdModelBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("pitch_filter"),
                                        Mp3EditorApplication.getSecureKey("tempo_tag") + updatedTempo + Mp3EditorApplication.getSecureKey("pitch_tag")
                                                + finalSampleRate * pitch);
                                pitchCmdModelBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
                                // The rate and bitrate picked in the dialog are passed as their
                                // own options, apart from the probed rate used in the filter
                                // above.
                                pitchCmdModelBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(sampleRateText));
                                pitchCmdModelBuilder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitrateText));
                                pitchCmdModelBuilder.addArg("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
                                pitchCmdModelBuilder.addValue(outputFile);
                                // PerformCommand takes its input from these static fields, so
                                // every one of them must be set before it is started.
                                PerformCommand.cmdModel = pitchCmdModelBuilder.build();
                                PerformCommand.filePath = outputFile;
                                PerformCommand.timeText = "Processing...";
                                PerformCommand.saveAsType = savedAsTypePosition;
                                // Output length is the source duration divided by speed, for
                                // example 180000 at 1.5x gives 120000.
                                PerformCommand.totalDuration = (long) (song.duration / speed);
                                startActivity(new Intent(SpeedChangerActivity.this, PerformCommand.class));
                                // Finishing this screen triggers onDestroy, which releases the
                                // preview player and the ad.
                                finish();
                            } else {
                                errorText.setText(getResources().getString(R.string.filename_validation));
                                fileNameText.requestFocus();
                            }
                        }
                    });
                    dialog.show();

                }
            });

            //Speed down button action
            speedDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String rightValueForSpeed = speedSeekBar.getSelectedRightValue().toString();
                    try {
                        // NumberFormatException is a subclass of IllegalArgumentException, so a
                        // thumb value that is not an integer is ignored by the catch below.
                        if (!rightValueForSpeed.isEmpty() && rightValueForSpeed != null) {
                            long currentIntSpeedValue = Long.parseLong(rightValueForSpeed);
                            // The floor of 50 matches the bar's lower bound, so 51 steps down to
                            // 50 and further presses do nothing.
                            if (currentIntSpeedValue > 50) {
                                currentIntSpeedValue -= 1;
                                // The value is applied first and then the thumb is moved, so the
                                // text, field and bar agree after each press.
                                onSpeedChanged(currentIntSpeedValue);
                                speedSeekBar.setSelectedRightValue(currentIntSpeedValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }
                }
            });

            //Speed up button action
            speedUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String rightValueForSpeed = speedSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValueForSpeed.isEmpty() && rightValueForSpeed != null) {
                            long currentIntSpeedValue = Long.parseLong(rightValueForSpeed);
                            // The ceiling of 200 matches the bar's upper bound, so the speed stops
                            // at 2.0x.
                            if (currentIntSpeedValue < 200) {
                                currentIntSpeedValue += 1;
                                onSpeedChanged(currentIntSpeedValue);
                                speedSeekBar.setSelectedRightValue(currentIntSpeedValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }

                }
            });

            // Mirrors the speed up button for pitch, stepping by 1, or 0.01x, up to 200.
            pitchUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String rightValueForPitch = pitchSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValueForPitch.isEmpty() && rightValueForPitch != null) {
                            long currentIntPitchValue = Long.parseLong(rightValueForPitch);
                            if (currentIntPitchValue < 200) {
                                currentIntPitchValue += 1;
                                onPitchChanged(currentIntPitchValue);
                                pitchSeekBar.setSelectedRightValue(currentIntPitchValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }


                }
            });

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no player a new one is built; when paused playback resumes; otherwise
                    // it pauses.
                    if (player != null) {
                        if (paused) {
                            playPauseButton.setImageResource(R.drawable.ic_paus_player);
                            player.setPlayWhenReady(true);
                            paused = false;
                            // The loop removed its own callbacks when it saw paused, so it must be
                            // posted again here to resume updating.
                            musicSeekBar.postDelayed(progressUpdater, 10);
                        } else {
                            pausePlayback();
                        }
                    } else {
                        initPlayer();
                    }

                }
            });
            toolbarBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Goes through onBackPressed so that the player is released just as with the
                    // system back key.
                    onBackPressed();

                }
            });

            // Mirrors the speed down button for pitch, stepping by 1, or 0.01x, down to 50.
            pitchDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String rightValueForPitch = pitchSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValueForPitch.isEmpty() && rightValueForPitch != null) {
                            long currentIntPitchValue = Long.parseLong(rightValueForPitch);
                            if (currentIntPitchValue > 50) {
                                currentIntPitchValue -= 1;
                                onPitchChanged(currentIntPitchValue);
                                pitchSeekBar.setSelectedRightValue(currentIntPitchValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // do nothing
                    }

                }
            });

            // Playback starts as soon as the screen is set up, at 1.0x speed and pitch.
            initPlayer();

        } else {
            // Without a song no views or listeners are wired, and only this dialog is shown.
            MusicUtils.showWarningDialog(this,
                    "" + getResources().getString(R.string.wrong_warning));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ad is unregistered and nulled so that a late onAdLoaded hits the null check and
        // returns.
        if (bannerAd != null) {
            bannerAd.unregisterView();
            bannerAd = null;
        }

        // Also frees the player when the activity ends some way other than back, such as after
        // finish from the save dialog.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is only paused, not released, and onResume does not restart it, so the user
        // presses play to continue.
        pausePlayback();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Takes the loaded album art bitmap, blurs it off the main thread, and shows the result over
     * the current image.
     */
    final class AlbumArtTask extends AsyncTask {
        private AlbumArtTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        private Drawable decodeArt(Bitmap... params) {
            Drawable drawable = null;
            try {
                // Any exception while blurring yields null, and onPostExecute then leaves the
                // sharp bitmap in place.
                drawable = MusicUtils.blurBitmap(params[0], SpeedChangerActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeArt((Bitmap[]) objects);

        }

        @Override
        protected void onPostExecute(Object o) {

            Drawable result = (Drawable) o;
            if (result != null) {
                // The current drawable becomes the first layer and the blurred one the second;
                // startTransition(0) switches to the second layer with no visible fade.
                if (albumArtImage.getDrawable() != null) {
                    TransitionDrawable td =
                            new TransitionDrawable(new Drawable[]{
                                    albumArtImage.getDrawable(),
                                    result
                            });
                    albumArtImage.setImageDrawable(td);
                    td.startTransition(0);
                } else {
                    // With nothing shown yet, the blurred drawable is set directly, since there is
                    // no layer to blend from.
                    albumArtImage.setImageDrawable(result);
                }

            }

        }

    }

}
