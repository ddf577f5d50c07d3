/*
 * Runs one prepared audio command in the background and shows its progress, then opens a preview
 * of the output file. Callers fill the static fields cmdModel, filePath, saveAsType and
 * totalDuration before starting this screen; the background task and the scan listener read them.
 * Each output line from the command is searched for a "time=" value, which is turned into a
 * percentage of totalDuration and shown on the UI thread. On exit code zero the output file is
 * scanned, and the scan callback opens the preview. A nonzero exit or an exception shows a warning
 * and closes the screen. A native banner ad is loaded only when the network is available.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CommandRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PerformCommand extends AppCompatActivity {
    /**
     * Divisor for the percentage; it must be in the same unit that parseTimeToMillis returns. If
     * it is zero, a positive elapsed time gives infinity, which casts and clamps to 100, and zero
     * elapsed gives NaN, which casts to 0.
     */
    public static long totalDuration;//should send the total time, this is required to show progress of operation
    TextView progressText, percentageText;
    /**
     * Read by the background task as the command to run; it is not set anywhere in this class.
     */
    public static CmdModel cmdModel;
    public static String filePath;
    public static int saveAsType;
    private NativeBannerAd nativeAd;

    public static String timeText = "";
    private TextView totalText;
    /**
     * The scan result callback looks up the song for the scanned path and passes it with
     * saveAsType to the preview. It then finishes, so the back key from the preview does not
     * return to this screen.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public final void onMediaScannerConnected() {
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            SongModel songModel = SongQuery.findSongByPath(path, PerformCommand.this);
            Intent intent = new Intent(PerformCommand.this, SongPreviewActivity.class);
            intent.putExtra("songmodel", (Serializable) songModel);
            intent.putExtra("saveastype", PerformCommand.saveAsType);
            PerformCommand.this.startActivity(intent);
            PerformCommand.this.finish();
        }
    };

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Mp3EditorApplication.applyLocale(this);
        // The screen stays on, so the device does not sleep during a long operation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_perform_command);
        this.progressText = (TextView) findViewById(R.id.ProgressTextView);
        this.percentageText = (TextView) findViewById(R.id.PercentageTextView);
        this.totalText = (TextView) findViewById(R.id.TotalTextView);
        if (MusicUtils.isNetworkAvailable(this)) {
            this.nativeAd = AdHelper.createNativeBannerAd(this);
            if (this.nativeAd != null) {
                this.nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public final void onAdClicked(Ad ad) {
                    }

                    @Override
                    public final void onAdLoaded(Ad ad) {
                        // The identity check skips a callback for a different ad object, or one
                        // that arrives after onDestroy has cleared the field.
                        if (PerformCommand.this.nativeAd != null && PerformCommand.this.nativeAd == ad) {
                            View render = NativeBannerAdView.render(PerformCommand.this, PerformCommand.this.nativeAd, NativeBannerAdView.Type.HEIGHT_120);
                            LinearLayout linearLayout = (LinearLayout) PerformCommand.this.findViewById(R.id.native_banner_ad_container);
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.addView(render);
                        }
                    }

                    @Override
                    public final void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public final void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public final void onMediaDownloaded(Ad ad) {
                    }
                });
                this.nativeAd.loadAd();
            }
        }
        // Starts at zero until the first output line reports a time.
        this.progressText.setText("00:00:00.00");
        this.totalText.setText("" + MusicUtils.formatTimestamp(totalDuration));
        // execute is called off the UI thread, so the callbacks below post any view changes
        // through runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            private Void runCommand() {
                try {
                    Mp3EditorApplication.editorCache.execute(PerformCommand.cmdModel, new CommandRunner.CommandCallback() {
                        @Override
                        public final void onFinish(int exitCode) {
                            // A failed command wrote no output: the user is told and the screen
                            // closes. Otherwise the output file is scanned, and the scan result
                            // opens the preview.
                            if (exitCode != 0) {
                                showFailure();
                                return;
                            }
                            MusicUtils.scanFile(PerformCommand.this,PerformCommand.filePath, PerformCommand.this.scanListener);
                        }

                        @Override
                        public final void onOutput(String line) {
                            // Copied to a double so that the division below is floating point
                            // rather than integer.
                            double total = PerformCommand.totalDuration;
                            int progressPercent;
                            final String time;
                            Scanner scanner = new Scanner(line);
                            // The lookbehind takes the text after "time=" up to the next space.
                            // For example, "size= 512kB time=00:01:05.32 bitrate=..." gives
                            // "00:01:05.32". The trailing "0" makes it "00:01:05.320", which fits
                            // the three-digit SSS field.
                            Pattern pattern = Pattern.compile("(?<=time=)[^ ]*");
                            String match = scanner.findWithinHorizon(pattern, 0);

                            if (match != null) {
                                time = match.trim().replace(" ", "");
                                double elapsed = MusicUtils.parseTimeToMillis("HH:mm:ss.SSS", time + "0");
                                // If the parse gives 65320 and the total is 130000, then 65320 /
                                // 130000 * 100 = 50.24, which truncates to 50.
                                progressPercent = (int) ((elapsed / total) * 100.0d);
                                // The reported time can run past the total, so the value is
                                // capped.
                                if (progressPercent >= 100) {
                                    progressPercent = 100;
                                }
                            } else
                                {

                                // -1 and null mark a line with no time, so the runnable leaves
                                // both views unchanged.
                                progressPercent = -1;
                                time=null;
                            }
                            final String shownTime = time;
                            final int percent = progressPercent;
                            PerformCommand.this.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (percent != -1) {
                                        percentageText.setText(percent + "%");
                                    }
                                    // The time is shown only while it is below the total, so the
                                    // displayed time never passes the total shown beside it.
                                    if (shownTime != null && MusicUtils.parseTimeToMillis("HH:mm:ss.SSS", shownTime + "0") < PerformCommand.totalDuration)
                                    {
                                        progressText.setText("" + shownTime);
                                    }
                                }
                            });
                        }
                    });
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailure();
                    return null;
                }
            }

            @Override
            protected final Void doInBackground(Void... params) {
                return runCommand();
            }
        }.execute();
    }

    /** Tells the user that the command failed and closes this screen, whose back key is ignored. */
    final void showFailure() {
        // Posted to the UI thread because it is called from the background task and from the
        // command callback.
        runOnUiThread(() -> {
            Toast.makeText(this, getResources().getString(R.string.wrong_warning), Toast.LENGTH_LONG).show();
            finish();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field also makes a late onAdLoaded call skip adding the view.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
            this.nativeAd = null;
        }
    }
}
