/*
 * Lets the user pick a time range from the video held in the static mediaItem, preview it in an
 * ExoPlayer view on newer devices, pick an output audio format and save options, and then hands a
 * command for the ffmpeg-style CmdModel to PerformCommand. The range seekbar, its listener and the
 * four arrow buttons keep the start and end labels, the seekbar thumbs and the player in step:
 * each accepted change seeks the player to the range start and pauses it. The format radio buttons
 * write the shared outputFormat field, which startConversion turns into both the file extension
 * and the encoder name. The save dialog collects a name, a save-as type, a bitrate and a sample
 * rate and calls startConversion. That method stores the command and its details in
 * PerformCommand's static fields, launches it and finishes this activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.util.ArrayList;

public class VideoToAudioActivity extends AppCompatActivity {

    /**
     * Must be set by the caller before this activity starts, because onCreate reads its duration,
     * title and path with no null check.
     */
    public static AudioFile mediaItem;
    private RadioButton aacRadioButton, mp3RadioButton, wavRadioButton, flacRadioButton, oggRadioButton;
    /**
     * Values are milliseconds, because they are passed straight to player.seekTo. The left thumb
     * is the range start and the right thumb is the range end, within 0 to mediaItem.duration.
     */
    BMPEProgressBar pointProgressSeekbar;
    private DefaultTrackSelector trackSelector;
    TextView startPointText, durationGapText, endPointText;
    private TextView extractNowText;
    private ImageView startDownImage, startUpImage, endDownImage;
    AudioManager audioManager;
    NativeBannerAd nativeBannerAd;
    private ImageView toolbarBackImage, endUpImage;
    SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    /**
     * Mirrors the last play state asked of the player. It starts true so preview plays at once,
     * and it is set false whenever the range moves or audio focus is lost.
     */
    boolean playWhenReady = true;
    /**
     * Holds the label text of the checked format radio button. startConversion compares it exactly
     * with "wav", "ogg" and "webm", so the labels must use those spellings for that mapping to
     * apply.
     */
    String outputFormat = "aac";
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private Timeline.Window timelineWindow;

    /**
     * Shared by all five format buttons so that exactly one stays checked and its label becomes
     * the output format.
     */
    private CompoundButton.OnCheckedChangeListener formatCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The label text is used as is, so a button labelled "mp3" gives the extension
                // ".mp3" and the encoder argument "mp3".
                outputFormat = buttonView.getText().toString();
                // Unchecking the other buttons calls back into this same listener with isChecked
                // false, and that call does nothing.
                aacRadioButton.setChecked(false);
                mp3RadioButton.setChecked(false);
                wavRadioButton.setChecked(false);
                flacRadioButton.setChecked(false);
                oggRadioButton.setChecked(false);
                // The clicked button is one of the five just unchecked, so it has to be checked
                // again here or no format would stay selected.
                buttonView.setChecked(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The player is released after the framework handles back; releasePlayer nulls it, so the
        // later call from onDestroy does nothing.
        super.onBackPressed();
        releasePlayer();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_video_to_audio);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        startPointText = (TextView) findViewById(R.id.VideoAudioStartPointTextview);
        startDownImage = (ImageView) findViewById(R.id.VideoAudioStartDownImageView);
        startUpImage = (ImageView) findViewById(R.id.VideoAudioStartUpImageView);
        endDownImage = (ImageView) findViewById(R.id.VideoAudioEndDownImageView);
        endPointText = (TextView) findViewById(R.id.VideoAudioEndPointTextview);
        endUpImage = (ImageView) findViewById(R.id.VideoAudioEndUpImageView);
        extractNowText = (TextView) findViewById(R.id.ExtractNowTextView);
        toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);

        pointProgressSeekbar = (BMPEProgressBar) findViewById(R.id.VideoAudioPointProgressSeekbar);

        durationGapText = (TextView) findViewById(R.id.DurationGapTextView);

        aacRadioButton = (RadioButton) findViewById(R.id.AACRadioButton);
        mp3RadioButton = (RadioButton) findViewById(R.id.mp3RadioButton);
        wavRadioButton = (RadioButton) findViewById(R.id.WavRadioButton);
        flacRadioButton = (RadioButton) findViewById(R.id.FlacRadioButton);
        oggRadioButton = (RadioButton) findViewById(R.id.OggRadioButton);

        // One font loaded from assets is shared by all five format buttons.
        Typeface radioLight = Typeface.createFromAsset(getAssets(), "Light.ttf");
        aacRadioButton.setTypeface(radioLight);
        mp3RadioButton.setTypeface(radioLight);
        wavRadioButton.setTypeface(radioLight);
        flacRadioButton.setTypeface(radioLight);
        oggRadioButton.setTypeface(radioLight);

        // An ad is only requested when a network is available. The ad container is made visible
        // only once an ad actually loads.
        if (MusicUtils.isNetworkAvailable(this)) {
            nativeBannerAd = AdHelper.createNativeBannerAd(VideoToAudioActivity.this);

            if (null != nativeBannerAd) {
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Drops callbacks for any ad other than the current one, including a load
                        // that finishes after onDestroy has set nativeBannerAd to null.
                        if (nativeBannerAd == null || nativeBannerAd != ad) {
                            return;
                        }
                        View adView = NativeBannerAdView.render(VideoToAudioActivity.this, nativeBannerAd, AdHelper.nativeBannerViewType);
                        LinearLayout nativeAdContainer = findViewById(R.id.native_banner_ad_container);
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        nativeAdContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeBannerAd.loadAd();
            }
        }

        // only one output format radio button is checked at a time

        aacRadioButton.setOnCheckedChangeListener(formatCheckedListener);
        mp3RadioButton.setOnCheckedChangeListener(formatCheckedListener);
        wavRadioButton.setOnCheckedChangeListener(formatCheckedListener);
        flacRadioButton.setOnCheckedChangeListener(formatCheckedListener);
        oggRadioButton.setOnCheckedChangeListener(formatCheckedListener);

        pointProgressSeekbar.setNotifyWhileDragging(true);
        // The selectable range covers the whole media, from 0 ms to mediaItem.duration.
        pointProgressSeekbar.setRangeValues(0, mediaItem.duration);

        durationGapText.setText(MusicUtils.getAdjustmentDuration(VideoToAudioActivity.this));

        // The labels start out showing the full range: 0 for the start and the full duration for
        // the end.
        endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(mediaItem.duration)));
        startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(0L)));

        // Fires during dragging as well, because of setNotifyWhileDragging(true). Each change
        // updates both labels, pauses the preview at the new start and writes the values back into
        // the thumbs.
        pointProgressSeekbar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
            @Override
            public void onRangeChanged(Number startValue, Number endValue) {
                String startPoint = String.valueOf(startValue);
                String endPoint = String.valueOf(endValue);
                startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(startPoint)));
                endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(endPoint)));
                if (player != null) {
                    // The player always jumps to the range start, even when only the end thumb
                    // moved.
                    player.seekTo(Integer.parseInt(startPoint));
                    player.setPlayWhenReady(false);
                    playWhenReady = false;
                }
                pointProgressSeekbar.setSelectedLeftValue(startValue);
                pointProgressSeekbar.setSelectedRightValue(endValue);
            }
        });

        durationGapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bumps a stored click count by one, then re-reads the label text from
                // MusicUtils.getAdjustmentDuration so the label reflects the new count.
                ClickCounter.init(VideoToAudioActivity.this);
                int clickCount = ClickCounter.getCount();
                ClickCounter.init(VideoToAudioActivity.this);
                ClickCounter.setCount(clickCount + 1);
                durationGapText.setText(MusicUtils.getAdjustmentDuration(VideoToAudioActivity.this));
            }
        });

        startDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four arrow handlers all read both thumbs as text and parse them as longs,
                // then move one thumb by MusicUtils.getSeekStepMs.
                String lowerValue = pointProgressSeekbar.getSelectedLeftValue().toString();
                String heigherValue = pointProgressSeekbar.getSelectedRightValue().toString();

                // NumberFormatException from Long.parseLong is a subclass of
                // IllegalArgumentException, so unparsable thumb values are also swallowed here.
                try {
                    if (!lowerValue.isEmpty() && !heigherValue.isEmpty()) {
                        long valueLower = Long.parseLong(lowerValue);
                        long valueHeigher = Long.parseLong(heigherValue);
                        valueLower = valueLower - MusicUtils.getSeekStepMs(VideoToAudioActivity.this);

                        // The new start must stay above zero. For example, a start of 300 with a
                        // step of 500 gives -200 and is rejected, and a start of exactly 500 gives
                        // 0 and is rejected too.
                        if (valueLower > 0) {

                            String startPoint = String.valueOf(valueLower);
                            String endPoint = String.valueOf(valueHeigher);
                            startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(startPoint)));
                            endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(endPoint)));
                            if (player != null) {
                                player.seekTo(Integer.parseInt(startPoint));
                                player.setPlayWhenReady(false);
                                playWhenReady = false;
                            }
                            // Only the left thumb moves; the end value is just redisplayed.
                            pointProgressSeekbar.setSelectedLeftValue(valueLower);
                        }
                    }
                } catch (IllegalArgumentException exception) {
                    // invalid range values are ignored
                }

            }
        });

        endDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lowerValue = pointProgressSeekbar.getSelectedLeftValue().toString();
                String heigherValue = pointProgressSeekbar.getSelectedRightValue().toString();

                try {
                    if (!lowerValue.isEmpty() && !heigherValue.isEmpty()) {
                        long valueLower = Long.parseLong(lowerValue);
                        long valueHeigher = Long.parseLong(heigherValue);

                        valueHeigher = valueHeigher - MusicUtils.getSeekStepMs(VideoToAudioActivity.this);

                        // The end must stay strictly after the start. For example, with start
                        // 1000, end 1400 and step 500, the new end of 900 is rejected and nothing
                        // changes.
                        if (valueHeigher > valueLower) {

                            String startPoint = String.valueOf(valueLower);
                            String endPoint = String.valueOf(valueHeigher);
                            startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(startPoint)));
                            endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(endPoint)));
                            if (player != null) {
                                // Even when the end moves, the player seeks to the unchanged start
                                // and pauses.
                                player.seekTo(Integer.parseInt(startPoint));
                                player.setPlayWhenReady(false);
                                playWhenReady = false;
                            }
                            pointProgressSeekbar.setSelectedRightValue(valueHeigher);
                        }
                    }
                } catch (IllegalArgumentException exception) {
                    // invalid range values are ignored
                }

            }
        });

        startUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String lowerValue = pointProgressSeekbar.getSelectedLeftValue().toString();
                String heigherValue = pointProgressSeekbar.getSelectedRightValue().toString();
                try {
                    if (!lowerValue.isEmpty() && !heigherValue.isEmpty()) {
                        long valueLower = Long.parseLong(lowerValue);
                        long valueHeigher = Long.parseLong(heigherValue);

                        valueLower = valueLower + MusicUtils.getSeekStepMs(VideoToAudioActivity.this);

                        // The start must stay strictly before the end. For example, with start
                        // 9600, end 10000 and step 500, the new start of 10100 is rejected.
                        if (valueLower < valueHeigher) {
                            String startPoint = String.valueOf(valueLower);
                            String endPoint = String.valueOf(valueHeigher);
                            startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(startPoint)));
                            endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(endPoint)));
                            if (player != null) {
                                player.seekTo(Integer.parseInt(startPoint));
                                player.setPlayWhenReady(false);
                                playWhenReady = false;
                            }
                            pointProgressSeekbar.setSelectedLeftValue(valueLower);
                        }
                    }
                } catch (IllegalArgumentException exception) {
                    // invalid range values are ignored
                }
            }
        });

        endUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lowerValue = pointProgressSeekbar.getSelectedLeftValue().toString();
                String heigherValue = pointProgressSeekbar.getSelectedRightValue().toString();

                try {
                    if (!lowerValue.isEmpty() && !heigherValue.isEmpty()) {
                        long valueLower = Long.parseLong(lowerValue);
                        long valueHeigher = Long.parseLong(heigherValue);
                        int duration = mediaItem.duration;
                        valueHeigher = valueHeigher + MusicUtils.getSeekStepMs(VideoToAudioActivity.this);
                        // The end may reach but not pass the media duration. For example, with
                        // duration 60000, end 59800 and step 500, the new end of 60300 is
                        // rejected, so the end stays short of 60000.
                        if (valueHeigher <= duration) {
                            String startPoint = String.valueOf(valueLower);
                            String endPoint = String.valueOf(valueHeigher);
                            startPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(startPoint)));
                            endPointText.setText("" + MusicUtils.formatDurationWithCentis(Long.valueOf(endPoint)));
                            if (player != null) {
                                player.seekTo(Integer.parseInt(startPoint));
                                player.setPlayWhenReady(false);
                                playWhenReady = false;
                            }
                            pointProgressSeekbar.setSelectedRightValue(valueHeigher);
                        }
                    }
                } catch (IllegalArgumentException exception) {
                    // invalid range values are ignored
                }
            }
        });

        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same path as the system back key, so the player is released
                // here too.
                onBackPressed();
            }
        });

        extractNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh save dialog on every tap, so each open starts from the default
                // name and the default spinner choices.
                final Dialog dialog = new Dialog(VideoToAudioActivity.this, R.style.Mp3EditorDialog);
                dialog.setContentView(R.layout.merge_filesavedialog);
                final EditText input = (EditText) dialog.findViewById(R.id.filename);
                final Spinner saveTypeSpinner = (Spinner) dialog.findViewById(R.id.ringtone_type);
                final Spinner sampleRateSpinner = (Spinner) dialog.findViewById(R.id.SampleRateSpinner);
                final Spinner bitRateSpinner = (Spinner) dialog.findViewById(R.id.BitrateSpinner);
                Button saveButton = (Button) dialog.findViewById(R.id.save);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                final TextView mp3EditorDialogErrorText = (TextView) dialog.findViewById(R.id.mp3CutnameError);
                // The suggested file name is built from the media title plus a " Video to audio"
                // suffix.
                input.setText(MusicUtils.buildFileName(mediaItem.title, " Video to audio"));
                // The order of these four items fixes the index passed on as saveAsType.
                ArrayList<String> ringChoiceItems = new ArrayList<>();
                ringChoiceItems.add(getResources().getString(R.string.type_music));
                ringChoiceItems.add(getResources().getString(R.string.type_alarm));
                ringChoiceItems.add(getResources().getString(R.string.type_notification));
                ringChoiceItems.add(getResources().getString(R.string.type_ringtone));
                // Each label is passed unchanged as the bitrate option value, for example "320k".
                ArrayList<String> BitrateItems = new ArrayList<>();
                BitrateItems.add("32k");
                BitrateItems.add("64k");
                BitrateItems.add("96k");
                BitrateItems.add("112k");
                BitrateItems.add("128k");
                BitrateItems.add("192k");
                BitrateItems.add("256k");
                BitrateItems.add("320k");
                // Index 7 in this list is "44100 Hz", which is the default picked below.
                ArrayList<String> sampleRateItems = new ArrayList<>();
                sampleRateItems.add("8000 Hz");
                sampleRateItems.add("11025 Hz");
                sampleRateItems.add("12000 Hz");
                sampleRateItems.add("16000 Hz");
                sampleRateItems.add("22050 Hz");
                sampleRateItems.add("24000 Hz");
                sampleRateItems.add("32000 Hz");
                sampleRateItems.add("44100 Hz");
                sampleRateItems.add("48000 Hz");
                ArrayAdapter<String> saveTypeAdapter = new ArrayAdapter<>(VideoToAudioActivity.this, R.layout.spinner_view_one, ringChoiceItems);
                saveTypeAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                saveTypeSpinner.setAdapter(saveTypeAdapter);
                ArrayAdapter<String> sampleAdapter = new ArrayAdapter<>(VideoToAudioActivity.this, R.layout.spinner_view_one, sampleRateItems);
                sampleAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                sampleRateSpinner.setAdapter(sampleAdapter);
                ArrayAdapter<String> mAdapter = new ArrayAdapter<>(VideoToAudioActivity.this, R.layout.spinner_view_one, BitrateItems);
                mAdapter.setDropDownViewResource(R.layout.spinner_view_second);
                bitRateSpinner.setAdapter(mAdapter);
                // defaults: 320k bitrate, 44100 Hz sample rate
                bitRateSpinner.setSelection(7);
                sampleRateSpinner.setSelection(7);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String fileName = input.getText().toString().trim();
                        // This is the position in ringChoiceItems: 0 music, 1 alarm, 2
                        // notification, 3 ringtone. It reaches startConversion as saveAsType and
                        // ends up in PerformCommand.saveAsType.
                        int saveAsType = saveTypeSpinner.getSelectedItemPosition();
                        String bitRate = bitRateSpinner.getSelectedItem().toString();
                        String sampleRate = sampleRateSpinner.getSelectedItem().toString();
                        // Strips the unit so only digits go to the command. For example, "44100
                        // Hz" becomes "44100".
                        String sp_sampleRate = sampleRate.replaceAll("Hz", "").trim();

                        // The name is trimmed first, so a name made only of spaces counts as
                        // empty.
                        if (fileName.length() != 0) {
                            dialog.dismiss();
                            // The dialog is dismissed before conversion starts, because
                            // startConversion finishes this activity.
                            startConversion(fileName, saveAsType, bitRate, sp_sampleRate);
                        } else {
                            // An empty name leaves the dialog open, shows the error and returns
                            // focus to the name field.
                            mp3EditorDialogErrorText.setText("* " + getResources().getString(R.string.required_field));
                            input.requestFocus();
                        }
                    }
                });

                dialog.show();
            }
        });

        //------------------ Video Player API Implementation ------------------------------->

        playWhenReady = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The same bandwidth meter also serves as the transfer listener for the data sources it
        // measures.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        timelineWindow = new Timeline.Window();
        // The player is only built when SDK_INT is above M. On older devices player stays null,
        // and every use of it in this class checks for null first.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (player == null) {
                // Transient focus is requested before the player exists, so preview does not start
                // over other audio without holding focus.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
                playerView.requestFocus();
                AdaptiveTrackSelection.Factory adaptiveTrackSelector = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                trackSelector = new DefaultTrackSelector(adaptiveTrackSelector);
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged() {
                    }

                    @Override
                    public void onSeekProcessed() {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady) {
                        // This parameter shadows the playWhenReady field; the field is not updated
                        // here.
                        if (playWhenReady) {
                            // Focus is asked for again each time playback is asked to start.
                            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    }

                    @Override
                    public void onPositionDiscontinuity() {
                    }

                    @Override
                    public void onPlayerError() {
                    }
                });
                playerView.setPlayer(player);
                // Because playWhenReady was just set true, playback starts as soon as preparation
                // finishes.
                player.setPlayWhenReady(playWhenReady);

                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // The media path is parsed as a URI and read through the default extractors, so
                // both local paths and content URIs go through the same source.
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(mediaItem.path), dataSourceFactory, extractorsFactory);
                player.prepare(mediaSource);
            }
        }
        //------------------ Video Player API Implementation ------------------------------->
    }

    /**
     * Built when the activity is constructed, so it already exists when onCreate requests focus
     * and when releasePlayer abandons it.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // pause playback when focus is lost
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        playWhenReady = false;
                    }
                    break;
                // Ducking and a regained focus are ignored, so playback paused by a loss is not
                // resumed automatically.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player without changing the playWhenReady field. onResume does not restart
        // playback, so the user has to resume it.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Does nothing when onBackPressed already released the player.
        releasePlayer();

        if (nativeBannerAd != null) {
            // Detaches the ad, and nulling the field makes any late onAdLoaded callback return
            // early.
            nativeBannerAd.unregisterView();
            nativeBannerAd = null;
        }
    }

    /**
     * This is called from both onBackPressed and onDestroy. Setting player to null makes the
     * second call do nothing. playWhenReady is saved from the player before it is released, and
     * the audio focus is given back.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.b();
            player.release();
            audioManager.abandonAudioFocus(audioFocusListener);
            player = null;
            trackSelector = null;
        }
    }

    /**
     * targetName is the file name from the dialog. saveAsType is the save-as type index. bitRate
     * is a spinner label such as "320k". sampleRateHz holds digits only, such as "44100".
     */
    private void startConversion(String targetName, int saveAsType, String bitRate, String sampleRateHz) {
        String fileFrmtName = ".";

        // The extension is taken from outputFormat before the encoder mapping below, so choosing
        // "wav" gives a ".wav" file even though the encoder becomes pcm_s16le.
        fileFrmtName = fileFrmtName + outputFormat;

        String filePath = FileUtils.buildOutputPath(AppConstants.VIDEO_TO_AUDIO_PATH, targetName, fileFrmtName);

        // Both thumb values are whole milliseconds, parsed from their text form.
        int startPoint = Integer.parseInt(String.valueOf(pointProgressSeekbar.getSelectedLeftValue()));
        int endPoint = Integer.parseInt(String.valueOf(pointProgressSeekbar.getSelectedRightValue()));
        // The clip length in milliseconds. For example, start 12000 and end 42000 give 30000.
        int duration = endPoint - startPoint;

        // The start and the length are turned into the time text used by the -ss and -t options.
        String startPointTime = MusicUtils.formatDurationDotted(Long.valueOf(String.valueOf(pointProgressSeekbar.getSelectedLeftValue())));
        String durationTime = MusicUtils.formatDurationDotted(Long.valueOf(duration));

        // map the chosen format to its ffmpeg encoder
        if (outputFormat.contentEquals("wav")) {
            // This overwrites the field itself, but the activity finishes at the end of this
            // method, so the changed value is not read again.
            outputFormat = "pcm_s16le";
        }

        if (outputFormat.contentEquals("ogg")) {
            outputFormat = "libvorbis";
        }

        CmdModel.Builder builder = new CmdModel.Builder();
        // -y lets ffmpeg overwrite an existing file at the output path without prompting.
        builder.addArg("-y");
        builder.addOption("-i", mediaItem.path);
        // This option name, and the sample rate, bitrate and metadata option names below, are
        // looked up at runtime through Mp3EditorApplication.getSecureKey rather than written here.
        builder.addArg("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
        // Only reached when the checked label reads "webm"; that case sets both a video and an
        // audio codec instead of a single -acodec.
        if (outputFormat.contentEquals("webm")) {
            builder.addOption("-c:v", "libvpx");
            builder.addOption("-qmin", "0");
            builder.addOption("-qmax", "50");
            builder.addOption("-crf", "5");
            builder.addOption("-b:v", "1M");
            builder.addOption("-c:a", "libvorbis");
        } else {
            builder.addOption("-acodec", "" + outputFormat);
        }
        // Placed after the input and before the output path, so -ss and -t apply as output options
        // that trim the decoded stream to the chosen range.
        builder.addOption("-ss", startPointTime);
        builder.addOption("-t", durationTime);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), String.valueOf(sampleRateHz));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), String.valueOf(bitRate));
        // Three metadata entries are added: the chosen file name as the title, the app name as the
        // album and a fixed artist.
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + String.valueOf(targetName));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getResources().getString(R.string.app_name));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=" + "Video to Audio");
        // The output path goes last, after all options.
        builder.addValue(filePath);
        CmdModel cmdModel = builder.build();

        // The command and its details are handed to PerformCommand through its static fields,
        // which are all set before that activity is started.
        PerformCommand.timeText = "Extract..";
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.filePath = filePath;
        PerformCommand.saveAsType = saveAsType;
        // totalDuration is the selected range length in milliseconds, not the full media duration.
        PerformCommand.totalDuration = duration;

        startActivity(new Intent(VideoToAudioActivity.this, PerformCommand.class));
        // Finishing here removes this screen from the back stack, so going back from
        // PerformCommand does not return to it.
        finish();
    }

}
