package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media files for the tests, made with Debian's ffmpeg. */
final class TestMedia {
    private TestMedia() {
    }

    static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        return folder;
    }

    static File run(File out, String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + output);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** A sine tone of the given length. */
    static File tone(File dir, String name, double seconds) {
        return run(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ar", "44100");
    }

    /** A small video with sound. */
    static File video(File dir, String name, double seconds) {
        return run(new File(dir, name), "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p");
    }
}
