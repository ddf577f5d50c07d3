/*
 * Writes the selected frames to the path chosen by ResultHandler on a background thread. On the UI
 * thread it then hands the result to Mp3Trimmer.saveFadedCopy, which registers it and starts the
 * fade command whose output is fileName. Write and re-read errors go to showError as in CutThread.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

import java.io.File;

final class CutToRingtoneThread extends Thread {
    final Mp3Trimmer trimmer;
    /**
     * The raw cut is written here, while fileName is the destination handed on to the fade step.
     */
    final String path;
    final int startFrame;
    final int endFrame;
    final CharSequence title;
    final String fileName;
    final int durationSeconds;

    CutToRingtoneThread(Mp3Trimmer trimmer, String path, int startFrame, int endFrame, CharSequence title, String fileName, int durationSeconds) {
        this.trimmer = trimmer;
        this.path = path;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.title = title;
        this.fileName = fileName;
        this.durationSeconds = durationSeconds;
    }

    public void run() {
        final File outFile = new File(path);
        try {
            // Frames are counted from startFrame, so endFrame - startFrame is the number of frames
            // written.
            trimmer.soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
            SoundFile.ProgressListener listener =new SoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            };
            SoundFile.create(path,listener);
        } catch (final Exception e) {
            // The failure is shown on the UI thread, and its OK closes the trimmer.
            if ("No space left on device".equals(e.getMessage())) {
                trimmer.uiHandler.post(() -> trimmer.showError(e, R.string.no_space_error));
            } else {
                trimmer.uiHandler.post(() -> trimmer.showError(e, R.string.write_error));
            }
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                // Nothing runs once the trimmer is finishing, so no faded copy is started from a
                // closing activity.
                if (!trimmer.isFinishing()) {
                    Mp3Trimmer.saveFadedCopy(trimmer, title, path, fileName, outFile, durationSeconds);
                }
            }
        };
        trimmer.uiHandler.post(runnable);
    }
}
