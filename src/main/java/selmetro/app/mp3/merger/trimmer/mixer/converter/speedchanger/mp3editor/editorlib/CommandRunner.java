/*
 * Declares only the callback through which a running FFmpeg command hands back its echoed command
 * line, each printed line, and finally the exit code.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

/**
 * What a running FFmpeg command reports.
 */
public class CommandRunner {
    public interface CommandCallback {
        /** The command line first, then each line FFmpeg prints. */
        void onOutput(String line);

        /** The exit code, once the process has ended. */
        void onFinish(int exitCode);
    }
}
