/*
 * Shared helpers for the tests. They make real media files by running ffmpeg as an external
 * process, drive views with synthetic touches and dialog input, and pump the Robolectric main
 * looper while the app works in the background. Every method is static, and the media helpers need
 * an ffmpeg executable on the path.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import androidhost.Host;

import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Media files for the tests, made with Debian's ffmpeg, waiting for the app's background work, and the user's touches. */
public final class TestMedia {
    private TestMedia() {
    }

    /** A new folder on the phone's external storage. */
    static File folder() {
        // The nanoTime suffix gives each call its own folder. The result of mkdirs is ignored.
        File folder = new File(Host.externalStorage(), "Music" + System.nanoTime());
        folder.mkdirs();
        return folder;
    }

    static File run(File out, String... args) {
        // -v error limits the output to errors and -y allows overwriting. The caller's arguments
        // go between these and the output path, which ffmpeg takes last.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The output is read fully before waitFor so a full pipe cannot stall the process, and
            // the merged stderr puts ffmpeg's messages into the failure text.
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + output);
            }
        } catch (Exception e) {
            // Every failure, including the nonzero exit thrown above, ends up wrapped in another
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A sine tone of the given length. */
    static File tone(File dir, String name, double seconds) {
        // The output format follows the file extension. Example: tone(dir, "One.mp3", 2) writes a
        // two-second 440 Hz tone at 44100 Hz.
        return run(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ar", "44100");
    }

    /** A small video with sound. */
    static File video(File dir, String name, double seconds) {
        return run(new File(dir, name), "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p");
    }

    /** A touch event at (x, y) in the view's coordinates. */
    static void touch(android.view.View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the final 0 is the meta state.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }

    /** Types the name into the save dialog that opened last and taps its save button. */
    static void save(String name) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
    }

    /** The message of the dialog that opened last, without its surrounding blank lines. */
    static String message() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim();
    }

    /** Runs what the main looper has due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, so background threads get real time
        // to finish, with 20 ms sleeps between checks.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs any work queued alongside it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
