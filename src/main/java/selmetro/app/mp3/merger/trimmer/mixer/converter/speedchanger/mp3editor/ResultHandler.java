/*
 * Receives the save dialog's choice, with the title in obj and the save type in arg1, and starts
 * the matching background save. With the fade box checked, CutToRingtoneThread writes the cut to a
 * unique .mp3 path in the ringtone folder and the faded copy goes to a unique path in the music
 * folder. Otherwise CutThread writes to a unique name in the music folder that keeps the input's
 * extension.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.os.Handler;
import android.os.Message;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;

import java.io.File;

final class ResultHandler extends Handler {
    final Mp3Trimmer trimmer;

    ResultHandler(Mp3Trimmer trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void handleMessage(Message response) {
        CharSequence title = (CharSequence)response.obj;
        trimmer.saveType = response.arg1;
        if(trimmer.fadeCheckBox.isChecked()){
            String uniqueAudioPath = FileUtils.getUniquePath(AppConstants.musicDir,title.toString(),".mp3");
            String uniqueRingtonePath = FileUtils.getUniquePath(AppConstants.ringtoneDir,title.toString(),".mp3");
            // With no free ringtone name, the failure dialog is shown and nothing is written.
            if (uniqueRingtonePath == null) {
                if (!trimmer.isFinishing()) {
                    trimmer.showError(new Exception(), R.string.no_unique_filename);
                }
                return;
            }
            // Pixel bounds become seconds and then frames of the sound file. The duration is
            // rounded to whole seconds, so 14.6 s becomes 15.
            double startTime = trimmer.waveform.pixelsToSeconds(trimmer.startPos);
            double endTime = trimmer.waveform.pixelsToSeconds(trimmer.endPos);
            int startFrame = trimmer.waveform.secondsToFrames(startTime);
            int endFrame = trimmer.waveform.secondsToFrames(endTime);
            final int duration = (int) (endTime - startTime + 0.5);
            final CutToRingtoneThread thread = new CutToRingtoneThread(trimmer, uniqueRingtonePath,startFrame,endFrame,title,uniqueAudioPath,duration);
            thread.start();
        }
        else{
            // An input with no extension is saved as .mp3. The choice is stored back on the
            // trimmer, so later saves reuse it.
            if (trimmer.extension.isEmpty()) trimmer.extension = ".mp3";
            String selectedExtension = trimmer.extension;
            File dir = new File(AppConstants.musicDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = "";
            // Only the title's letters and digits are kept: "My Song #2" becomes "MySong2".
            for (int i = 0; i < title.length(); i++) {
                if (Character.isLetterOrDigit(title.charAt(i))) fileName += title.charAt(i);
            }
            fileName =fileName.replaceAll(" ","_");
            // A name kept by another file gets a number, e.g. "MySong2_1"; a title with no letters
            // or digits leaves no name, and both that and a name with no free number are refused.
            trimmer.outputPath = fileName.isEmpty() ? null : FileUtils.getUniquePath(dir.getPath(), fileName, selectedExtension);
            if (trimmer.outputPath == null) {
                if (!trimmer.isFinishing()) {
                    trimmer.showError(new Exception(), R.string.no_unique_filename);
                }
                return;
            }
            double startTime = trimmer.waveform.pixelsToSeconds(trimmer.startPos);
            double endTime = trimmer.waveform.pixelsToSeconds(trimmer.endPos);
            int startFrame = trimmer.waveform.secondsToFrames(startTime);
            int endFrame = trimmer.waveform.secondsToFrames(endTime);
            final int duration = (int) (endTime - startTime + 0.5);
            // CutThread reads its destination from trimmer.outputPath, so that field is set above
            // before the thread starts.
            final CutThread thread = new CutThread(trimmer,startFrame,endFrame,title,duration);
            thread.start();
        }
    }
}
