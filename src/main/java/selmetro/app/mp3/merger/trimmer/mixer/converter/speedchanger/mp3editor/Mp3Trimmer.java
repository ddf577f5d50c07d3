/*
 * Runs the audio trimming screen: it loads one file, shows its waveform with start and end
 * markers, plays parts of it and starts a save. onCreate launches PlayerLoadThread to prepare the
 * MediaPlayer and SoundLoadThread to decode a SoundFile, with LoadProgressListener moving the
 * progress dialog; SoundLoaded later attaches the decoded file to the waveform on the UI thread.
 * Selection bounds, scroll offset and length are kept in waveform pixels and converted to
 * milliseconds, seconds or frames through the WaveformView. Touch, key and draw callbacks change
 * these fields and then call updateDisplay, which animates the scroll and places the markers.
 * Helper classes in this package share the package-private fields and post UI work through
 * uiHandler.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.MarkerView;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.PlayPauseDrawable;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.SaveDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.WaveformView;

import java.io.File;
import java.util.Calendar;

/**
 * As the MarkerListener and WaveformListener of its views it receives drags, key steps, flings and
 * redraws, and these paths end in updateDisplay.
 */
public class Mp3Trimmer extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    private ImageView playPauseButton;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private TextView songNameText;

    File inputFile;
    private AlertDialog alertDialog;
    private Toolbar toolbar;

    /**
     * Waveform length and selection bounds in pixels at the current zoom. Zoom changes reload all
     * three from the waveform, and clampToRange keeps positions between 0 and maxPos.
     */
    int maxPos;
    int startPos;
    int endPos;

    /**
     * Stays null until PlayerLoadThread has prepared a player, and stays null if preparing fails;
     * startPlayback checks it first.
     */
    MediaPlayer mediaPlayer;
    private boolean playing;
    ProgressDialog progressDialog;
    /**
     * True while decoding should go on. Cancelling the dialog or onDestroy clears it, and both
     * LoadProgressListener and SoundLoadThread read it.
     */
    boolean loadActive;
    /**
     * Only LoadCancelListener sets this, so a load stopped by onDestroy leaves it false and
     * SoundLoadThread does not call finish.
     */
    boolean finishOnLoad;
    private AudioManager audioManager;
    boolean fadeDefault;
    /**
     * Bounds of the current playback in milliseconds. Rewind, forward and taps keep seeks inside
     * them, and updateDisplay stops playback at playEnd.
     */
    private int playStart;
    private int playEnd;

    // Waveform plotting and scrollable area variables
    int offsetGoal;
    /**
     * Taken from the waveform's measured width on each waveformDraw, so it is 0 before the first
     * draw; centring then puts the marker at the left edge.
     */
    private int viewWidth;
    /**
     * Holds the negated fling velocity. Each updateDisplay moves the offset by a 30th of it and
     * brings it 80 closer to 0.
     */
    int flingVelocity;
    WaveformView waveform;
    float density;
    /**
     * Insets used when placing the markers in updateDisplay. They and the margins below are dp
     * values scaled by density, so 38 at density 2.0 gives 76 px.
     */
    private int startMarkerInset;
    private int endMarkerInset;
    private int topMargin;
    private int bottomMargin;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * True while a finger is down on the waveform or a marker. setOffset ignores new goals, and
     * updateDisplay neither flings nor eases, until it clears.
     */
    boolean userScrolling;
    private float touchX;
    private int touchOffset;
    private int startOnTouch;
    private int endOnTouch;
    private long touchTime;
    /**
     * Set while arrow keys move a marker and cleared on key up or marker focus, so waveformDraw
     * does not ease the offset between steps.
     */
    private boolean dragging;
    /**
     * Left edge of the visible waveform in pixels; updateDisplay eases it toward offsetGoal.
     */
    int offset;
    SoundFile soundFile;
    private Thread loadThread;
    /**
     * The last positions written to the two time fields. -1 matches no position, so the ticker
     * rewrites both on its next run.
     */
    int shownStart;
    int shownEnd;
    /**
     * Extension of the input file including the dot, or empty when it has none. ResultHandler uses
     * .mp3 instead for the plain save.
     */
    String extension;

    String infoString = "";
    TextView infoText;
    String errorMessage;
    private String artistName;
    private PlayPauseDrawable playIcon = new PlayPauseDrawable();
    long progressTime;
    private Thread saveThread;

    private String titleName;
    private String filePath;
    String outputPath;
    private String songName;
    private ImageView backButton;
    private LinearLayout cutNowLayout;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    /**
     * Save type chosen in the save dialog, copied from the message's arg1 by ResultHandler.
     */
    int saveType;
    CheckBox fadeCheckBox;
    private NativeBannerAd bannerAd;
    /**
     * Created on the UI thread in onCreate; the background threads in this package post their
     * dialogs and results through it.
     */
    Handler uiHandler;

    /**
     * Returns the text from the last dot to the end, such as ".mp3" for "/music/song.mp3". With no
     * dot, substring(-1) throws and the empty string is returned.
     */
    private static String getExtension(String path) {
        String extension = "";
        try {
            return path.substring(path.lastIndexOf('.'), path.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }

    // Refreshes the start/end time texts every 100 ms unless they are being edited
    private Runnable progressTicker =new Runnable() {
        public void run() {
            // Comparing with shownStart skips setText when the position has not changed.
            if (startPos != shownStart && !startText.hasFocus()) {
                startText.setText(formatTime(startPos));
                shownStart = startPos;
            }
            if (endPos != shownEnd && !endText.hasFocus()) {
                endText.setText(formatTime(endPos));
                shownEnd = endPos;
            }
            // Re-posts itself, so it keeps running every 100 ms on uiHandler until onDestroy
            // removes it.
            uiHandler.postDelayed(progressTicker,100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        mediaPlayer = null;
        playing = false;
        alertDialog = null;
        loadThread = null;
        saveThread = null;
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The intent must carry the input path under "key"; the name shown is the part after the
        // last slash.
        filePath = getIntent().getExtras().getString("key");
        songName = filePath.substring(filePath.lastIndexOf("/") + 1);
        soundFile = null;
        dragging = false;
        // The handler must exist before the ticker is posted and before the load threads start,
        // because all of them post through it.
        uiHandler = new Handler();
        initViews();
        uiHandler.postDelayed(progressTicker ,100);
        inputFile = new File(filePath);
        extension = getExtension(filePath);
        // Title and artist come from the media lookup; the window title becomes "Title - Artist"
        // when an artist is known.
        SongModel model = SongQuery.findSongByPath(filePath, this);
        titleName = model.getTitle();
        artistName = model.getArtist();
        String title = titleName;
        if (artistName != null && artistName.length() > 0) {
            title += " - " + artistName;
        }
        setTitle(title);
        progressTime = System.nanoTime()/1000000;
        // loadActive is set and the dialog shown before the decode thread starts, because that
        // thread's listener reads the flag and moves the dialog's bar.
        loadActive = true;
        finishOnLoad = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new LoadCancelListener(this));
        progressDialog.show();
        LoadProgressListener listener = new LoadProgressListener(this);
        // fadeDefault is reset here, and PlayerLoadThread may then overwrite it from the saved
        // preferences.
        fadeDefault = false;
        // The player and the decoder load in parallel. startPlayback does nothing until
        // mediaPlayer is set, and the waveform stays empty until SoundLoaded runs.
        PlayerLoadThread playerLoadThread = new PlayerLoadThread(this);
        playerLoadThread.start();
        loadThread = new SoundLoadThread(this, listener);
        loadThread.start();
    }

    // Finishes a faded save: registers the cut file and hands the fade command to PerformCommand
    static void saveFadedCopy(Mp3Trimmer trimmer, CharSequence title, String path, String outputPath, File outFile, int durationSeconds) {
        // Runs on the UI thread after CutToRingtoneThread has written the cut. A file of 512 bytes
        // or less is deleted and reported instead of being faded.
        long length = outFile.length();
        if (length <= 512) {
            outFile.delete();
            new AlertDialog.Builder(trimmer).setTitle(R.string.alert_title_failure).setMessage(R.string.too_small_error).setPositiveButton(R.string.alert_ok_button, null).setCancelable(false).show();
            return;
        }
        // Unlike CutThread, no ringtone, alarm, notification or music flag is written here; the
        // save type goes to PerformCommand.saveAsType instead.
        String mimeType = "audio/mpeg";
        if (path.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (path.endsWith(".wav")) {
            mimeType = "audio/wav";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, length);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.DURATION, durationSeconds * 1000);
        values.put(MediaStore.Audio.Media.ARTIST, ""+trimmer.getResources().getText(R.string.app_name));
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri afterInsertedUri = trimmer.getContentResolver().insert(uri, values);
        // The activity result carries the Uri of the new MediaStore row for the unfaded cut.
        trimmer.setResult(RESULT_OK, new Intent().setData(afterInsertedUri));
        SongModel newSongModel = SongQuery.findSongByPath(path, trimmer);
        // The looked-up duration is divided by 1000 to get seconds. A 15000 ms cut fades in over
        // seconds 0 to 3 and fades out from second 12 for 3 seconds.
        int fadeOutStart = newSongModel.duration / 1000 - 3;
        CmdModel.Builder builder = new CmdModel.Builder();
        builder.addOption("-i", newSongModel.getPath());
        builder.addOption("-af", "afade=t=in:ss=0:d=3,afade=t=out:st=" + fadeOutStart + ":d=3");
        // The four metadata options share one option name, taken from
        // Mp3EditorApplication.getSecureKey. The last value added is the output path, which is the
        // fileName from CutToRingtoneThread.
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + title);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=Best Mp3 Editor");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "artist=Audio Cutter");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "year=" + Calendar.getInstance().get(Calendar.YEAR));
        builder.addValue(outputPath);
        CmdModel cmdModel = builder.build();
        // PerformCommand gets the command, total duration, save type and output path through its
        // static fields, so all of them are assigned before it is started.
        PerformCommand.totalDuration = newSongModel.duration;
        // Only save types 0 to 3 are copied; any other value leaves PerformCommand.saveAsType
        // unchanged.
        int type = trimmer.saveType;
        if (type == 0) {
            PerformCommand.saveAsType = 0;
        } else if (type == 1) {
            PerformCommand.saveAsType = 1;
        } else if (type == 2) {
            PerformCommand.saveAsType = 2;
        } else if (type == 3) {
            PerformCommand.saveAsType = 3;
        }
        PerformCommand.cmdModel = cmdModel;
        PerformCommand.filePath = outputPath;
        trimmer.startActivity(new Intent(trimmer, PerformCommand.class));
        trimmer.finish();
    }

    /**
     * Looks up the string resource and shows it, unless the activity is already finishing.
     */
    void showError(Exception exception, int res) {
        if (!isFinishing()) {
            showError(exception, getResources().getText(res));
        }
    }

    /**
     * A non-null exception marks a failure: the dialog gets the failure title and the result is
     * set to RESULT_CANCELED. A null exception gives the success title. The dialog cannot be
     * cancelled, so OK is the only way out, and OK finishes the activity.
     */
    void showError(Exception exception, CharSequence res) {
        CharSequence title = null;
        if (exception != null) {
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.alert_title_success);
        }
        new AlertDialog.Builder(this,R.style.MyAlertDialogStyle).setTitle(title).setMessage(res).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * Blocks the calling thread until the given thread ends. A null or finished thread returns at
     * once, and an interrupt ends the wait without being rethrown.
     */
    private static void joinThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * Sets a clamped scroll goal and runs one display update, which moves the offset only one
     * easing step toward it.
     */
    private void scrollOffsetTo(int offset) {
        setOffset(offset);
        updateDisplay();
    }

    /**
     * Clamps the goal so the view's centre never passes maxPos and the offset never goes below 0.
     * The 0 check comes last, so it wins for short files. With maxPos 1000 and viewWidth 400, a
     * request of 900 becomes 800.
     */
    private void setOffset(int offset) {
        if (userScrolling) {
            return;
        }
        offsetGoal = offset;
        if (offsetGoal + viewWidth/2 > maxPos)
            offsetGoal = maxPos - viewWidth/2;
        if (offsetGoal < 0)
            offsetGoal = 0;
    }

    /**
     * Returns the pixel position as a time with hundredths, or an empty string while
     * waveform.initialized is false.
     */
    final String formatTime(int pixels) {
        if (waveform != null && waveform.initialized) {
            return MusicUtils.formatDurationWithCentis(Long.valueOf(waveform.pixelsToMillisecs(pixels)));
        } else {
            return "";
        }
    }

    /**
     * Works as a toggle: a call while playing only stops playback. Audio focus is requested on
     * every call, before either branch.
     */
    private synchronized void startPlayback(int pos) {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (playing) {
            stopPlayback();
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        try {
            // Playback starts at pos, and where it ends depends on where pos lies. With the
            // selection at 100 to 300 px, a start at 50 plays to 100, a start at 350 plays to
            // maxPos, and a start at 200 plays to 300.
            playStart = waveform.pixelsToMillisecs(pos);
            if (pos < startPos)
                playEnd = waveform.pixelsToMillisecs(startPos);
            else if(pos > endPos)
                playEnd = waveform.pixelsToMillisecs(maxPos);
            else
                playEnd = waveform.pixelsToMillisecs(endPos);
            // Reaching the end of the file stops playback here; earlier ends are caught when
            // updateDisplay compares the position with playEnd.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    stopPlayback();
                }
            });
            playing = true;
            mediaPlayer.seekTo(playStart);
            mediaPlayer.start();
            // playing is set before this call so the first update already follows the playhead.
            updateDisplay();
            updatePlayButton();
        } catch (Exception e) {
            if (!isFinishing())
                showError(e, R.string.play_error);
        }
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            startPlayback(startPos);
        }
    };

    /**
     * While playing, jumps back 5 s but not before playStart. Otherwise it focuses the start
     * marker, which centres the view on it.
     */
    private View.OnClickListener rewindClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                int newPos = mediaPlayer.getCurrentPosition() - 5000;
                if (newPos < playStart)
                    newPos = playStart;
                mediaPlayer.seekTo(newPos);
            } else {
                startMarker.requestFocus();
                markerFocus(startMarker);
            }
        }
    };
    /**
     * Jumps 5 s ahead but not past playEnd while playing, or focuses the end marker when stopped.
     */
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                int newPos = 5000 + mediaPlayer.getCurrentPosition();
                if (newPos > playEnd)
                    newPos = playEnd;
                mediaPlayer.seekTo(newPos);
            } else {
                endMarker.requestFocus();
                markerFocus(endMarker);
            }
        }
    };

    /**
     * Works only while playing: the start becomes the current playhead, converted from
     * milliseconds to pixels.
     */
    private View.OnClickListener markStartClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                startPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateDisplay();
            }
        }
    };

    /**
     * Playback stops because the playEnd computed at start would otherwise carry it past the new
     * end.
     */
    private View.OnClickListener markEndClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                endPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateDisplay();
                stopPlayback();
            }
        }
    };

    private TextWatcher timeTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The typed text is read as seconds. Only the focused field is applied, which keeps the
        // ticker's setText on unfocused fields from feeding back here. Text that is not yet a
        // number is ignored.
        public void afterTextChanged(Editable s) {
            if (startText.hasFocus()) {
                try {
                    startPos = waveform.secondsToPixels(Double.parseDouble(startText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException ignored) { }
            }
            if (endText.hasFocus()) {
                try {
                    endPos = waveform.secondsToPixels(Double.parseDouble(endText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException ignored) { }
            }
        }
    };

    /**
     * Limits a pixel position to the range 0 to maxPos: -20 becomes 0, and 1200 with maxPos 1000
     * becomes 1000.
     */
    private int clampToRange(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > maxPos) {
            return maxPos;
        }
        return pos;
    }

    /**
     * Pauses rather than stops, so startPlayback can seek the prepared player and start it again.
     * -1 is passed to the waveform as the playback position.
     */
    private synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveform.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Builds all view references and listeners. It runs from onCreate and again after a
     * configuration change, so it resets maxPos and the shown times and reattaches a sound file
     * that is already loaded.
     */
    private void initViews(){
        setContentView(R.layout.activity_mp3_trimmer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        startMarkerInset = (int)(38 * density);
        endMarkerInset = (int)(40 * density);
        topMargin = (int)(20 * density);
        bottomMargin = (int)(20 * density);
        startText = (TextView)findViewById(R.id.starttext);
        endText = (TextView)findViewById(R.id.endtext);
        backButton = (ImageView)findViewById(R.id.ToolbarBackImageView);
        cutNowLayout = (LinearLayout)findViewById(R.id.CutAudioNowLayout);
        playPauseButton = (ImageView)findViewById(R.id.playpausefloating);
        playPauseButton.setOnClickListener(playClickListener);
        rewindButton = (ImageView)findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindClickListener);
        forwardButton = (ImageView)findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(forwardClickListener);
        songNameText = (TextView)findViewById(R.id.SongNameTextview);
        songNameText.setText(songName);
        fadeCheckBox = (CheckBox)findViewById(R.id.FadeInFadeOutCheckBox);
        fadeCheckBox.setTypeface(Typeface.createFromAsset(getAssets(),"Light.ttf"));
        zoomInButton = (ImageButton)findViewById(R.id.ZoomIn);
        zoomOutButton = (ImageButton)findViewById(R.id.ZoomOut);
        // Zooming changes the pixel scale, so selection, length and offset are all read again from
        // the waveform. The goal is set equal to the offset so no easing follows.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveform.zoomIn();
                startPos = waveform.getStart();
                endPos = waveform.getEnd();
                maxPos = waveform.maxPos();
                offset = waveform.getOffset();
                offsetGoal = offset;
                updateDisplay();
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveform.zoomOut();
                startPos = waveform.getStart();
                endPos = waveform.getEnd();
                maxPos = waveform.maxPos();
                offset = waveform.getOffset();
                offsetGoal = offset;
                updateDisplay();
            }
        });
        ((TextView)findViewById(R.id.mark_start)).setOnClickListener(markStartClickListener);
        ((TextView)findViewById(R.id.mark_end)).setOnClickListener(markEndClickListener);
        updatePlayButton();
        waveform = (WaveformView)findViewById(R.id.waveform);
        waveform.setListener(this);
        infoText = (TextView)findViewById(R.id.info);
        infoText.setText(infoString);
        maxPos = 0;
        shownStart = -1;
        shownEnd = -1;
        // On first creation soundFile is still null; after a configuration change the loaded file
        // is attached to the new waveform view.
        if (soundFile != null) {
            waveform.setSoundFile(soundFile);
            waveform.applyDensity(density);
            maxPos = waveform.maxPos();
        }
        startMarker = (MarkerView)findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = (MarkerView)findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (MusicUtils.isNetworkAvailable(Mp3Trimmer.this)) {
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
                        // A callback for an ad other than the current bannerAd, or one arriving
                        // after onDestroy cleared it, is ignored.
                        if (bannerAd == null || bannerAd != ad) {
                            return;
                        }
                        final View adView = NativeBannerAdView.render(Mp3Trimmer.this, bannerAd, AdHelper.nativeBannerViewType);
                        LinearLayout nativeAdContainer = (LinearLayout)findViewById(R.id.native_banner_ad_container);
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
                bannerAd.loadAd();
            }
        }
        // Playback stops before the save dialog opens. ResultHandler reads the message's obj as
        // the title and arg1 as the save type.
        cutNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    stopPlayback();
                }
                Message message = Message.obtain(new ResultHandler(Mp3Trimmer.this));
                SaveDialog saveDialog = new SaveDialog(Mp3Trimmer.this, getResources(), titleName, message);
                saveDialog.show();
            }
        });
    }

    private void updatePlayButton() {
        playPauseButton.setImageDrawable(playIcon);
        if (playing){
            playIcon.showStopIcon();
            playPauseButton.setContentDescription(getResources().getText(R.string.stop));
        }
        else{
            playIcon.showPlayIcon();
            playPauseButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Centres the start marker by aiming the offset half a view width before it: startPos 600 with
     * viewWidth 400 gives 400.
     */
    private void scrollToStartMarker() {
        scrollOffsetTo(startPos - viewWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollOffsetTo(endPos - viewWidth / 2);
    }

    /**
     * Stops any fling and records where and when the touch began; waveformTouchEnd treats a touch
     * shorter than 300 ms as a tap.
     */
    @Override
    public void waveformTouchStart(float x) {
        userScrolling = true;
        touchX = x;
        touchOffset = offset;
        flingVelocity = 0;
        touchTime = System.nanoTime()/1000000;
    }

    /**
     * Scrolls opposite to the finger from the offset at touch start: offset 200 with a touch moved
     * from 500 to 450 gives 250. Unlike setOffset, this clamps to the range 0 to maxPos.
     */
    @Override
    public void waveformTouchMove(float x) {
        offset = clampToRange((int) (touchOffset + (touchX - x)));
        updateDisplay();
    }

    /**
     * The velocity is negated, so a leftward fling moves the offset forward; updateDisplay then
     * carries out the motion.
     */
    @Override
    public void waveformFling(float vx) {
        userScrolling = false;
        offsetGoal = offset;
        flingVelocity = (int)(-vx);
        updateDisplay();
    }

    @Override
    public void markerTouchStart(float x) {
        userScrolling = true;
        touchX = x;
        startOnTouch = startPos;
        endOnTouch = endPos;
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        userScrolling = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    /**
     * The goal is set now and the display is updated 100 ms later. Clearing dragging lets
     * waveformDraw ease toward the goal.
     */
    @Override
    public void markerFocus(MarkerView marker) {
        dragging = false;
        if (marker == startMarker) {
            setOffset(startPos - viewWidth / 2);
        } else {
            setOffset(endPos - viewWidth / 2);
        }
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * loadActive is cleared before the joins, so LoadProgressListener reports false to a running
     * decode. The joins then block the UI thread until those threads end, and the player is
     * released last.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.unregisterView();
            bannerAd = null;
        }
        loadActive = false;
        uiHandler.removeCallbacks(progressTicker);
        joinThread(loadThread);
        joinThread(saveThread);
        loadThread = null;
        saveThread = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * Space toggles playback from the selection start, as the play button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlayback(startPos);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * It is called from many callbacks and from waveformDraw, and it is synchronized together with
     * startPlayback and stopPlayback. Each call advances playback tracking, then one step of fling
     * or easing, then redraws the waveform and places both markers.
     */
    synchronized void updateDisplay() {
        if (playing && mediaPlayer != null) {
            // While playing, the goal centres the playhead, and playback stops once the position
            // reaches playEnd.
            int now = mediaPlayer.getCurrentPosition();
            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            setOffset(frames - viewWidth / 2);
            if (now >= playEnd) {
                stopPlayback();
            }
        }
        if (!userScrolling) {
            if (flingVelocity != 0) {
                // Each update moves the offset by a 30th of the velocity and brings the velocity
                // 80 closer to 0. A velocity of 400 moves 13 px and drops to 320, then 10 px and
                // 240, and 80 or less becomes 0. Reaching either end stops the fling.
                int offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                offset += offsetDelta;
                if (offset + viewWidth / 2 > maxPos) {
                    offset = maxPos - viewWidth / 2;
                    flingVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                offsetGoal = offset;
            } else {
                // Move the offset gradually toward offsetGoal
                int offsetDelta = offsetGoal - offset;
                // Moves a tenth of the distance per update, at least 1 px: a goal of 300 from
                // offset 100 moves 20 px, then 18, and the last 10 px go one at a time.
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                offset += offsetDelta;
            }
        }
        waveform.selectionStart = startPos;
        waveform.selectionEnd = endPos;
        waveform.offset = offset;
        waveform.invalidate();
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatTime(startPos));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatTime(endPos));
        // A marker whose right edge has scrolled past the left side becomes transparent and is
        // parked at x 0. For example, startPos 100, offset 300, inset 76 and width 60 give -276 +
        // 60 < 0. Showing it again is posted rather than done inline.
        int startX = startPos - offset - startMarkerInset;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }
        // This puts the end marker's right side at endPos - offset + endMarkerInset.
        int endX = endPos - offset - endMarker.getWidth() + endMarkerInset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The start marker sits topMargin below the top, and the end marker sits bottomMargin
        // above the waveform's measured bottom.
        params.setMargins(
                startX,
                topMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        startMarker.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                endX,
                waveform.getMeasuredHeight() - endMarker.getHeight() - bottomMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        endMarker.setLayoutParams(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Records the measured width. It then updates while the offset is still easing and no key step
     * is in progress, during playback, or while a fling lasts. Because updateDisplay invalidates
     * the waveform, these steps go on over later draws.
     */
    @Override
    public void waveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        if (offsetGoal != offset && !dragging)
            updateDisplay();
        else if (playing) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * A touch shorter than 300 ms counts as a tap at the touch-down point. While playing, it seeks
     * there if the point lies within playStart to playEnd and stops otherwise; when stopped, it
     * starts playback from there.
     */
    @Override
    public void waveformTouchEnd() {
        userScrolling = false;
        offsetGoal = offset;
        if (System.nanoTime()/1000000 - touchTime < 300) {
            if (playing) {
                int seekMsec = waveform.pixelsToMillisecs((int)(touchX + offset));
                if (seekMsec >= playStart && seekMsec < playEnd) {
                    mediaPlayer.seekTo(seekMsec);
                } else {
                    stopPlayback();
                }
            } else {
                startPlayback((int)(touchX + offset));
            }
        }
    }

    /**
     * Dragging the start marker shifts both bounds by the finger's travel, each clamped on its
     * own. Dragging the end marker moves only the end and never below the start.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        float delta = x - touchX;
        if (marker == startMarker) {
            startPos = clampToRange((int)(startOnTouch + delta));
            endPos = clampToRange((int)(endOnTouch + delta));
        } else {
            endPos = clampToRange((int)(endOnTouch + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        updateDisplay();
    }

    /**
     * keyCode is used as the pixel step. The start marker takes the end along by the distance it
     * really moved after clamping: start 5, end 100 and step 10 give start 0 and end 95. When the
     * selection is collapsed, the end marker moves both bounds left.
     */
    @Override
    public void markerLeft(MarkerView marker, int keyCode) {
        dragging = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            startPos = clampToRange(saveStart - keyCode);
            endPos = clampToRange(endPos - (saveStart - startPos));
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampToRange(startPos - keyCode);
                endPos = startPos;
            } else {
                endPos = clampToRange(endPos - keyCode);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    /**
     * The start marker carries the end with it, but each bound is capped at maxPos on its own, so
     * near the end the selection can shrink. The end marker moves only the end.
     */
    @Override
    public void markerRight(MarkerView marker, int keyCode) {
        dragging = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            startPos += keyCode;
            if (startPos > maxPos) {
                startPos = maxPos;
            }
            endPos += (startPos - saveStart);
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            endPos += keyCode;
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    /**
     * Ends a key step so waveformDraw can ease the offset again.
     */
    @Override
    public void markerKeyUp() {
        dragging = false;
        updateDisplay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The zoom level is read from the current waveform view before initViews replaces it.
        final int saveZoomLevel = waveform.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        initViews();

        // Restore focus, zoom level and layout once the new views are in place
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                startMarker.requestFocus();
                markerFocus(startMarker);
                waveform.setZoomLevel(saveZoomLevel);
                waveform.applyDensity(density);
                updateDisplay();
            }
        }, 500);
    }

}
