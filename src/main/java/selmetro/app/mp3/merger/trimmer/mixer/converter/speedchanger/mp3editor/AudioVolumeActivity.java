/*
 * Lets the user preview a song at a chosen loudness and then start a job that writes a louder or
 * quieter copy. onCreate reads the SongModel from the intent and connects a range seek bar and two
 * step buttons to setVolume. setVolume keeps the volume field, the label and the live player gain
 * in step. The save dialog turns the name, type and volume into a CmdModel and passes it, with the
 * output path, to PerformCommand through its static fields. The player holds transient audio focus
 * while it exists and is freed by releasePlayer, while onPause only pauses it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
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

import java.util.ArrayList;

public class AudioVolumeActivity extends AppCompatActivity {

    private ImageView volumeUpImageView, volumeDownImageView, toolbarBackImageView;
    private TextView volumeValueText, changeVolumeText;
    /**
     * Song passed in under the "songmodel" extra; when it is null onCreate shows a warning and
     * sets up nothing else, so the views, player and audioManager stay null.
     */
    SongModel songModel;
    BMPEProgressBar volumeSeekBar;
    NativeBannerAd nativeBannerAd;

    private Timeline.Window timelineWindow;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private boolean playWhenReady = true;
    /**
     * Gain used both for the preview and in the saved command; 1.0f matches the seek bar's
     * starting value of 100, so saving without touching the bar writes volume=1.0.
     */
    float volume = 1.0f;

    private BandwidthMeter bandwidthMeter;
    AudioManager audioManager;

    /**
     * Only stops progress: the player and its audio focus are kept so playback can resume. After
     * releasePlayer has nulled the player this does nothing.
     */
    private void pausePlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Pauses on both permanent and transient focus loss; any other focus change, including a gain,
     * is ignored, so playback is never resumed from here.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayback();
                    break;
            }
        }
    };

    /**
     * Copies playWhenReady from the player before releasing it, gives back the audio focus, then
     * nulls player and trackSelector. A second call therefore does nothing. This is called from
     * back, save and onDestroy.
     */
    final void releasePlayer() {
        if (player != null) {
            // The flag is read before release, because the player cannot be used after it is
            // released.
            playWhenReady = player.b();
            player.release();
            // Focus is given back only when a player existed, which matches onCreate requesting it
            // only when it builds the player; with a null song this branch is never reached, so
            // the unset audioManager is never touched.
            audioManager.abandonAudioFocus(audioFocusListener);
            // Nulling the player is what turns later releasePlayer and pausePlayback calls into
            // no-ops.
            player = null;
            trackSelector = null;
        }
    }

    public final void setVolume(Number values) {
        // The Number must print as a whole number: a Long or Integer 150 gives "150", but a value
        // printing as "150.0" would make parseInt throw NumberFormatException.
        int firstValue = Integer.parseInt(String.valueOf(values));
        // Seek bar units are percent: 150 becomes 1.5f and the label reads "1.5"; the bar's 50 to
        // 200 range gives gains from 0.5 to 2.0.
        float firstValueFloat = firstValue / 100.0f;
        volume = firstValueFloat;
        volumeValueText.setText(String.valueOf(firstValueFloat));
        // The value is stored even with no player, so the saved command still uses it after the
        // player has been released.
        if (player != null) {
            player.setVolume(firstValueFloat);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and releasePlayer still runs within this same
        // call; the later call in onDestroy then finds player null and does nothing.
        super.onBackPressed();
        releasePlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_audio_volume);
        songModel = getIntent().getParcelableExtra("songmodel");
        if (songModel != null) {
            audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
            volumeDownImageView = findViewById(R.id.VolumevalueDownImageView);
            volumeValueText = findViewById(R.id.VolumeValueTextView);
            volumeUpImageView = findViewById(R.id.VolumevalueUpImageView);
            volumeSeekBar = findViewById(R.id.VolumeSeekbar);
            changeVolumeText = findViewById(R.id.ChangeVolumeTextView);
            toolbarBackImageView = findViewById(R.id.ToolbarBackImageView);

            //region Native Banner Ad
            if (MusicUtils.isNetworkAvailable(this)) {
                nativeBannerAd = AdHelper.createNativeBannerAd(this);

                if (nativeBannerAd != null) {
                    // Set a listener to get notified on changes or when the user interact with the ad.
                    nativeBannerAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ignores callbacks for any ad other than the current one, and any
                            // that arrive after onDestroy has set nativeBannerAd to null.
                            if (nativeBannerAd == null || nativeBannerAd != ad) {
                                return;
                            }
                            // Add the Ad view into the ad container.
                            View adView = NativeBannerAdView.render(AudioVolumeActivity.this, nativeBannerAd, AdHelper.nativeBannerViewType);
                            LinearLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
                            // The container is made visible only here, once there is a rendered ad
                            // view to put into it.
                            nativeBannerAdContainer.setVisibility(View.VISIBLE);
                            nativeBannerAdContainer.addView(adView);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Native ad finished downloading all assets
                        }
                    });
                    // Request an ad
                    nativeBannerAd.loadAd();
                    //endregion
                }
            }
            // The bar runs from 50 to 200 percent with the right thumb at 100, which means
            // unchanged volume.
            volumeSeekBar.setRangeValues(50, 200);
            volumeSeekBar.setNotifyWhileDragging(true);
            volumeSeekBar.setSelectedRightValue(100);
            volumeSeekBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {

                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // Only the right thumb sets the volume; both thumbs are written back so the
                    // bar shows exactly the values reported.
                    setVolume(maxValue);
                    volumeSeekBar.setSelectedLeftValue(minValue);
                    volumeSeekBar.setSelectedRightValue(maxValue);
                }
            });

            volumeUpImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String rightValueText = volumeSeekBar.getSelectedRightValue().toString();
                    // NumberFormatException from parseLong is an IllegalArgumentException, so a
                    // value that is not a whole number is swallowed and the click does nothing.
                    try {
                        if (!rightValueText.isEmpty()) {
                            if (!rightValueText.isEmpty()) {
                                final long rightValue = Long.parseLong(rightValueText);
                                // Stops at the 200 ceiling: at 199 a click gives 200 and a gain of
                                // 2.0, and at 200 nothing changes. The thumb is moved after
                                // setVolume so label and bar agree.
                                if (rightValue < 200) {
                                    final long right = rightValue + 1;
                                    setVolume(right);
                                    volumeSeekBar.setSelectedRightValue(right);
                                }
                            }
                        }
                    } catch (IllegalArgumentException e1) {
                        /*Do noething*/
                    }
                }
            });

            toolbarBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });
            volumeDownImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String rightValueText = volumeSeekBar.getSelectedRightValue().toString();
                    try {
                        if (!rightValueText.isEmpty()) {
                            if (!rightValueText.isEmpty()) {
                                final long rightValue = Long.parseLong(rightValueText);
                                // Mirrors the up button with 50 as the floor: at 51 a click gives
                                // 50 and a gain of 0.5, and at 50 nothing changes.
                                if (rightValue > 50) {
                                    final long right = rightValue - 1;
                                    setVolume(right);
                                    volumeSeekBar.setSelectedRightValue(right);
                                }
                            }
                        }
                    } catch (IllegalArgumentException e1) {
                        /*Do noething*/
                    }
                }
            });

            changeVolumeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //region Alert Dialog
                    final Dialog dialog = new Dialog(AudioVolumeActivity.this, R.style.Mp3EditorDialog);
                    dialog.setContentView(R.layout.merge_filesavedialog);
                    final EditText fileNameField = dialog.findViewById(R.id.filename);
                    final Button save = dialog.findViewById(R.id.save);
                    final Button cancel = dialog.findViewById(R.id.cancel);
                    final LinearLayout bitrateDialogLayout = dialog.findViewById(R.id.BitrateDialogLayout);
                    final TextView formateTypeTextView = dialog.findViewById(R.id.FormateRateLabel);
                    final Spinner spinner = dialog.findViewById(R.id.ringtone_type);
                    final Spinner sampleRateSpinner = dialog.findViewById(R.id.SampleRateSpinner);
                    final Spinner bpsBitrateSpinner = dialog.findViewById(R.id.BitrateSpinner);

                    // Only the file name and the type spinner are shown; the bitrate and
                    // sample-rate controls of this shared dialog layout are hidden.
                    bitrateDialogLayout.setVisibility(View.GONE);
                    bpsBitrateSpinner.setVisibility(View.GONE);
                    sampleRateSpinner.setVisibility(View.GONE);
                    formateTypeTextView.setVisibility(View.GONE);

                    ArrayList<String> rType = new ArrayList<String>();
                    rType.add(getResources().getString(R.string.type_music));
                    rType.add(getResources().getString(R.string.type_alarm));
                    rType.add(getResources().getString(R.string.type_notification));
                    rType.add(getResources().getString(R.string.type_ringtone));
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AudioVolumeActivity.this, R.layout.spinner_view_one, rType);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                    spinner.setAdapter(dataAdapter);

                    final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
                    // The name field is prefilled from the song title, with " Volume" passed to
                    // buildFileName.
                    fileNameField.setText(MusicUtils.buildFileName(songModel.getTitle()," Volume"));
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String name = fileNameField.getText().toString().trim();
                            // The saved type is the spinner position: 0 for music, 1 for alarm,
                            // 2 for notification and 3 for ringtone. This follows the order in
                            // which rType is filled.
                            int saveSelectedId = spinner.getSelectedItemPosition();

                            // The text was trimmed, so an empty or all-space name keeps the dialog
                            // open with an error and focus on the field.
                            if (name.length() == 0) {
                                errorText.setText("* required filed.");
                                fileNameField.requestFocus();
                                return;
                            } else {
                                dialog.dismiss();

                                String musicExtension;
                                try {
                                    // The extension runs from the last dot to the end:
                                    // "/music/song.m4a" gives ".m4a". With no dot, lastIndexOf
                                    // returns -1, substring throws, and ".mp3" is used instead.
                                    musicExtension = songModel.getPath().substring(songModel.getPath().lastIndexOf("."), songModel.getPath().length());
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    musicExtension = ".mp3";
                                }
                                String outputVolumePath = FileUtils.buildOutputPath(AppConstants.OUTPUT_DIR, name, musicExtension);

                                // The command reads the song with -i, applies the current volume
                                // field as an audio filter such as volume=1.5, and ends with the
                                // output path as a bare value.
                                CmdModel.Builder builder = new CmdModel.Builder();
                                builder.addArg("-y");
                                builder.addOption("-i", songModel.getPath());
                                builder.addOption("-af", "volume=" + volume);
                                // The option name comes from getSecureKey, and its value sets
                                // title= to the name the user typed.
                                builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(name));
                                builder.addValue(outputVolumePath);
                                // The preview is released before the job starts, so it stops
                                // playing and gives up audio focus while the next screen runs.
                                releasePlayer();
                                CmdModel cmd = builder.build();

                                // All these static fields are set before startActivity, so
                                // PerformCommand starts with this job's label, command, output
                                // path, type and duration already in place.
                                PerformCommand.timeText = "Volume...";
                                PerformCommand.cmdModel = cmd;
                                PerformCommand.filePath = outputVolumePath;
                                PerformCommand.saveAsType = saveSelectedId;
                                PerformCommand.totalDuration = songModel.duration;
                                startActivity(new Intent(AudioVolumeActivity.this, PerformCommand.class));
                                // finish removes this screen, so going back from the next screen
                                // does not return here.
                                finish();
                            }
                        }
                    });
                    dialog.show();
                    //End Alert Dialog

                }
            });
            playWhenReady = true;
            // The same bandwidth meter is cast to a TransferListener for the data source factory
            // and also passed to the adaptive selection factory below.
            bandwidthMeter = new DefaultBandwidthMeter();
            dataSourceFactory = new DefaultDataSourceFactory(
                    this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
            timelineWindow = new Timeline.Window();

            // player is null on a fresh onCreate, so this block runs once per instance and
            // requests transient focus before the player is built.
            if (player == null) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                playerView = findViewById(R.id.player_view);
                playerView.requestFocus();
                playerView.setUseArtwork(true);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged() {

                    }

                    // Regain audio focus whenever playback is about to start
                    @Override
                    public void onPlayerStateChanged(boolean playing) {
                        // Focus is requested again each time this flag is true, so resuming after
                        // a focus-loss pause takes focus back.
                        if (playing) {
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    }

                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onPositionDiscontinuity() {

                    }

                    @Override
                    public void onPlayerError() {

                    }
                });
                playerView.setPlayer(player);
                // playWhenReady was set to true above, so playback begins as soon as prepare has
                // loaded the source.
                player.setPlayWhenReady(playWhenReady);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // The song path is parsed as a Uri and read through the data source factory built
                // above.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(songModel.getPath()), dataSourceFactory, extractorsFactory);
                player.prepare(mediaSource);
            }
        } else {
            // Without a song the screen only shows this warning; no listeners, seek bar range or
            // player are set up.
            MusicUtils.showWarningDialog(this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is unregistered and the reference nulled, so a late onAdLoaded callback returns
        // early.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }

        // Frees the player on any exit that did not already release it; after back or save the
        // player is already null and this does nothing.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is only paused here; the player is kept for when the user returns and is freed
        // in onDestroy.
        pausePlayback();
    }
}
