/*
 * Plays back one saved audio file, taken from a SongModel in the launching Intent, and lets the
 * user set it as the ringtone, notification or alarm sound, or share it. onCreate reads the
 * extras, binds the views, prepares a MediaPlayer synchronously and wires every click listener.
 * The play button, togglePlayback, onPause and the completion listener all read and write the
 * isPlaying and isPaused flags, and those flags decide whether a tap starts, pauses or resumes
 * playback. While the track plays, progressUpdater keeps reposting itself on the seek bar, and
 * each path that stops playback removes it before the player is released. On API 23 and later,
 * each of the three sound buttons either asks for confirmation or, without the write-settings
 * permission, routes to showWriteSettingsDialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SongPreviewActivity extends AppCompatActivity {
    /**
     * Read from the "songmodel" extra. onCreate dereferences it with no null check, so the
     * launching Intent has to supply it.
     */
    private SongModel songModel;
    private TextView currentTimeText;
    private TextView totalTimeText, songNameText, setRingtoneText, notificationText, alarmText, shareText;
    private SeekBar durationSeekBar;
    private ImageView playButton, toolbarBackImage;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Together these form the player state: both false means idle (never started, or playback
     * completed), isPlaying means playing, and isPaused means paused. No assignment in this class
     * sets both to true.
     */
    private boolean isPlaying, isPaused;

    /**
     * Created only when a network is available. onDestroy unregisters and destroys it, then nulls
     * it so a late load callback is ignored.
     */
    private NativeBannerAd nativeBannerAd;
    /**
     * Stays 0 when the Intent has no extras. It is checked once, at the end of onCreate.
     */
    private int savedAsType = 0;


    /**
     * Reads the player position in milliseconds and writes it to the seek bar, whose maximum is
     * the song duration. The same value drives the time label. The runnable then reposts itself 1
     * ms later, so the chain runs until something calls removeCallbacks. The player is read with
     * no null check, which is why every path that releases or nulls the player removes these
     * callbacks first. For example, at 65000 ms the bar's progress becomes 65000.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long position = mediaPlayer.getCurrentPosition();
            if (durationSeekBar != null) {
                durationSeekBar.setProgress((int) position);
                // Reposting goes through the seek bar's handler, so the chain runs on the UI
                // thread and is cancelled through the same view.
                durationSeekBar.postDelayed(progressUpdater, 1);
                if (currentTimeText != null) currentTimeText.setText(MusicUtils.formatShortDuration(
                        position));
            }
        }
    };

    /**
     * Does nothing below API 23 or when the app can already write system settings. Otherwise it
     * shows a dialog that cannot be cancelled. Its positive button opens the system write-settings
     * page for this package when an activity can handle it, or shows a toast when none can. After
     * show(), the title, message and both buttons are given fonts loaded from the assets.
     */
    public static void showWriteSettingsDialog(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(context.getResources().getString(R.string.permission_text))
                        .setMessage("\n" + context.getResources().getString(R.string.ringtone_permission_message_text) + "\n")
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface d, int i) {
                                        d.dismiss();
                                    }
                                })
                        .setPositiveButton(context.getResources().getString(R.string.lets_grant),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface d, int i) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                    Uri.fromParts("package", context.getPackageName(), null));
                                            // Checking first avoids the ActivityNotFoundException
                                            // that startActivity throws when no activity matches.
                                            if (canHandleIntent(context, intent)) {
                                                context.startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "No app found to handle settings write permission", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        d.dismiss();
                                    }
                                }).show();

                // Both typefaces are loaded from the assets again on every call, and the font
                // files have to exist there.
                Typeface regularTypeFace = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
                Typeface lightTypeFace = Typeface.createFromAsset(context.getAssets(), "Light.ttf");

                // These lookups come after show() because an AlertDialog builds its content views
                // only when it is shown; before that they would be null.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.alertTitle);
                // button1 is the positive button and button2 the negative one.
                Button button = (Button) dialog.getWindow().findViewById(android.R.id.button1);
                Button noButton = (Button) dialog.getWindow().findViewById(android.R.id.button2);
                textView.setTypeface(lightTypeFace);
                dialogTitle.setTypeface(regularTypeFace);
                noButton.setTypeface(regularTypeFace);
                button.setTypeface(regularTypeFace);
            }
        }
    }

    /**
     * Asks the package manager for activities that match with MATCH_DEFAULT_ONLY, which are the
     * ones startActivity could actually launch. Returns true when at least one exists.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = list.size();
        return size > 0;
    }

    /**
     * Reached from the play button only when the state is not idle. A playing track is paused and
     * the updater stopped; a paused track is resumed and the updater restarted. If the player is
     * neither playing nor flagged paused, nothing changes except the icon refresh.
     */
    private synchronized void togglePlayback() {//pause and resume function
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPaused = true;
                isPlaying = false;
                // Removing the callbacks ends the reposting chain, so the bar and label freeze at
                // the paused position.
                durationSeekBar.removeCallbacks(progressUpdater);
            } else {
                if (isPaused) {
                    mediaPlayer.start();
                    isPlaying = true;
                    isPaused = false;
                    durationSeekBar.postDelayed(progressUpdater, 1);
                }
            }
            updatePlayIcon();
        }
    }

    /**
     * Shows the pause icon while isPlaying is true and the play icon otherwise, so callers must
     * update the flags before calling it.
     */
    private void updatePlayIcon() {
        if (isPlaying) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_paus_player));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
        }
    }

    /**
     * Stops playback and removes the updater before releasing the player, so the runnable never
     * reads a released or null player. It then starts DashboardActivity with CLEAR_TOP, which
     * finishes every activity above an existing Dashboard instance in the task.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        durationSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) mediaPlayer.release();
        // Nulling the reference makes the null checks in onDestroy and onPause skip the released
        // player.
        mediaPlayer = null;
        Intent i = new Intent(SongPreviewActivity.this, DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, ahead of any view inflation.
        Mp3EditorApplication.applyLocale(SongPreviewActivity.this);
        setContentView(R.layout.activity_song_preview);
        // Without extras, songModel stays null and the duration read below throws.
        if (getIntent().getExtras() != null) {
            savedAsType = getIntent().getExtras().getInt("saveastype");
            songModel = (SongModel) getIntent().getSerializableExtra("songmodel");
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playButton = (ImageView) findViewById(R.id.PlayButton);
        durationSeekBar = (SeekBar) findViewById(R.id.SongDurationSeekBar);
        currentTimeText = (TextView) findViewById(R.id.CurrentTimeTextView);
        totalTimeText = (TextView) findViewById(R.id.TotaltimeTextview);
        songNameText = (TextView) findViewById(R.id.CreatedSongNameTextView);
        setRingtoneText = (TextView) findViewById(R.id.SetasRingtoneTextView);
        notificationText = (TextView) findViewById(R.id.NotificationTextView);
        alarmText = (TextView) findViewById(R.id.AlarmTextView);
        shareText = (TextView) findViewById(R.id.ShareMp3TextView);

        // Long.valueOf widens the duration for formatShortDuration. The same value becomes the
        // seek bar maximum below, against positions in milliseconds.
        totalTimeText.setText("" + MusicUtils.formatShortDuration(Long.valueOf(songModel.duration)));
        songNameText.setText(songModel.getTitle());
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));

        // The ad library is initialized and a native banner requested only when a network is
        // available. Otherwise the ad container is left as the layout defines it.
        if (MusicUtils.isNetworkAvailable(SongPreviewActivity.this)) {
            AdHelper.initialize(SongPreviewActivity.this);
            nativeBannerAd = AdHelper.createNativeBannerAd(SongPreviewActivity.this);
            if (nativeBannerAd != null) {
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores a callback for an ad that onDestroy has already destroyed, or
                        // for any ad other than the current one, so no view is added after
                        // teardown.
                        if (nativeBannerAd == null || nativeBannerAd != ad) return;
                        // The rendered ad view is added to the container, which is made visible
                        // only once an ad has actually loaded.
                        View adView = NativeBannerAdView.render(SongPreviewActivity.this, nativeBannerAd, AdHelper.nativeBannerViewType);
                        LinearLayout nativeBannerAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                        nativeBannerAdContainer.setVisibility(View.VISIBLE);
                        nativeBannerAdContainer.addView(adView);
                    }

                    // Load errors, clicks, impressions and media downloads are ignored; on an
                    // error the container simply gets no ad view.
                    @Override
                    public void onError(Ad ad, AdError error) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
                nativeBannerAd.loadAd();
            }
        }
        toolbarBackImage = (ImageView) findViewById(R.id.ToolbarBackImageView);
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On API 23+ with the write-settings permission, and on every older API, a confirmation
        // dialog appears, and "yes" passes the file path to setAsDefaultSound with TYPE_RINGTONE.
        // On API 23+ without the permission, only the permission dialog appears, so the user has
        // to tap again after granting it.
        setRingtoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                                .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                        .getResources().getString(R.string.as_ringtone) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                .setPositiveButton(SongPreviewActivity.this
                                                .getResources().getString(R.string.yes_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
                                            }
                                        }).show();
                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }
                } else {
                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                            .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                            .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                    .getResources().getString(R.string.as_ringtone) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .setPositiveButton(SongPreviewActivity.this
                                            .getResources().getString(R.string.yes_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
                                        }
                                    }).show();
                }
            }
        });
        // Same flow as the ringtone button, but with the notification wording and
        // TYPE_NOTIFICATION.
        notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                                .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                        .getResources().getString(R.string.as_notification) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                .setPositiveButton(SongPreviewActivity.this
                                                .getResources().getString(R.string.yes_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                                            }
                                        }).show();
                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }
                } else {
                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                            .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                            .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                    .getResources().getString(R.string.as_notification) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .setPositiveButton(SongPreviewActivity.this
                                            .getResources().getString(R.string.yes_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
                                        }
                                    }).show();
                }
            }
        });
        // Same flow as the ringtone button, but with the alarm wording and TYPE_ALARM.
        alarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(SongPreviewActivity.this)) {
                        new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                                .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                                .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                        .getResources().getString(R.string.as_alaram) + " \n")
                                .setCancelable(false)
                                .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                .setPositiveButton(SongPreviewActivity.this
                                                .getResources().getString(R.string.yes_text),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
                                            }
                                        }).show();
                    } else {
                        showWriteSettingsDialog(SongPreviewActivity.this);
                    }
                } else {
                    new AlertDialog.Builder(SongPreviewActivity.this, R.style.MyAlertDialogStyle)
                            .setTitle(SongPreviewActivity.this.getResources().getString(R.string.set_as_text))
                            .setMessage("\n" + SongPreviewActivity.this.getResources().getString(R.string.confirm_set_text) + songModel.getTitle() + SongPreviewActivity.this
                                    .getResources().getString(R.string.as_alaram) + " \n")
                            .setCancelable(false)
                            .setNegativeButton(SongPreviewActivity.this.getResources().getString(R.string.no_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .setPositiveButton(SongPreviewActivity.this
                                            .getResources().getString(R.string.yes_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            MusicUtils.setAsDefaultSound(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
                                        }
                                    }).show();
                }
            }
        });
        // The maximum is the song duration, so progress values are positions in milliseconds and
        // can be passed straight to seekTo.
        durationSeekBar.setMax(songModel.duration);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from the updater and the completion listener also fire this
                // callback, with fromUser false. Without the check, every tick would seek the
                // player to where it already is.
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
        try {
            // The player is created and prepared once, in onCreate. Every later tap reuses this
            // instance until onBackPressed or onDestroy releases it.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(songModel.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Prepares synchronously on the UI thread. If this throws IOException, the player is
            // released and the user is told the file cannot be played.
            mediaPlayer.prepare();
            // Returns the state to idle, so the next tap takes the start branch. After completion,
            // start() plays from the beginning. The updater is removed before the bar and label
            // reset to 0, so no late tick overwrites them.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    durationSeekBar.removeCallbacks(progressUpdater);
                    isPlaying = false;
                    isPaused = false;
                    currentTimeText.setText("00:00");
                    durationSeekBar.setProgress(0);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_player));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed prepare, the player is released and nulled. Both the start branch and
            // togglePlayback then skip it, so the play button does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
            MusicUtils.showWarningDialog(this, getString(R.string.play_error));
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap, including one that pauses, requests transient audio focus on the
                // music stream with no listener. onDestroy abandons focus with the same null
                // listener.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // In the idle state, playback starts and the updater begins ticking 1 ms later.
                // Any other state goes to togglePlayback.
                if (!isPlaying && !isPaused) {
                    if (mediaPlayer != null) {
                        try {
                            isPlaying = true;
                            isPaused = false;
                            mediaPlayer.start();
                            durationSeekBar.postDelayed(progressUpdater, 1);
                            updatePlayIcon();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    togglePlayback();
                }
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                File file = new File(songModel.getPath());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SongPreviewActivity.this
                            , getApplicationContext().getPackageName() + ".fileprovider", file));
                }
                // The read grant lets the receiving app open the content Uri, which it could not
                // read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_audio)));
            }
        });
        // getInt returns 0 when "saveastype" is absent. 0, or any value outside 1 to 3, sets no
        // flags. Otherwise 1 is an alarm, 2 a notification and 3 a ringtone.
        if (savedAsType == 1) {
            // Runs in every onCreate, so recreating the activity, for example on rotation, calls
            // setAudioTypeFlags again with the same path and type.
            MusicUtils.setAudioTypeFlags(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_ALARM);
        } else if (savedAsType == 2) {
            MusicUtils.setAudioTypeFlags(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_NOTIFICATION);
        } else if (savedAsType == 3) {
            MusicUtils.setAudioTypeFlags(SongPreviewActivity.this, songModel.getPath(), RingtoneManager.TYPE_RINGTONE);
        }

    }

    /**
     * The ad is torn down first. The player cleanup that follows runs even when onBackPressed
     * already released the player, because the nulled reference makes those steps skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (nativeBannerAd != null) {
            // The ad view is unregistered before destroy(). Nulling the field afterwards makes the
            // guard in onAdLoaded reject any callback that still arrives.
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }

        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        // Same order as onBackPressed: the updater is removed first, then the player is released
        // and its reference dropped; the audio focus the play button asked for is given back.
        durationSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Pauses only when the track is actually playing, and marks it paused so the next tap resumes
     * from the same position instead of restarting. The icon is refreshed whenever a player
     * exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPaused = true;
                isPlaying = false;
                durationSeekBar.removeCallbacks(progressUpdater);
            }
            updatePlayIcon();
        }
    }

    /**
     * Does nothing beyond the superclass, so a track paused in onPause stays paused until the user
     * taps play.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
