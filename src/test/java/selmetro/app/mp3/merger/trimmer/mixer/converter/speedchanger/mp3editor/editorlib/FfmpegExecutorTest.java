/*
 * Runs a real conversion through FfmpegExecutor: the host ffmpeg first writes a 1-second WAV tone
 * into the app's files folder, and the executor then converts it to MP3, reporting output lines
 * and the exit code to a CommandCallback.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfmpegExecutorTest {
    @Test
    public void convertsAWavToMp3ThroughTheInstalledBinary() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = new File(context.getFilesDir(), "in.wav");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1", wav.getPath()).start();
        assertEquals(0, p.waitFor());
        File mp3 = new File(context.getFilesDir(), "out.mp3");
        // Final holders let the anonymous callback record the lines and the exit code; -1 means
        // onFinish was never called.
        final List<String> lines = new ArrayList<>();
        final int[] exit = {-1};
        new FfmpegExecutor(context).execute(new CmdModel.Builder().addOption("-i", wav.getPath()).addValue(mp3.getPath()).build(),
                new CommandRunner.CommandCallback() {
                    @Override
                    public void onOutput(String line) {
                        lines.add(line);
                    }

                    @Override
                    public void onFinish(int exitCode) {
                        exit[0] = exitCode;
                    }
                });
        // The callbacks have all run by the time execute returns. The first output line echoes the
        // command with -hide_banner -y placed before the given arguments, the already dashed -i
        // appears only once, and an MP3 of more than 1000 bytes is written.
        assertEquals(0, exit[0]);
        assertTrue(lines.get(0).contains("-hide_banner -y -i " + wav.getPath()));
        assertTrue(mp3.length() > 1000);
    }
}
