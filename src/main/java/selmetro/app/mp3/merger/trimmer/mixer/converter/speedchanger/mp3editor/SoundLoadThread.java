/*
 * Decodes the input into a SoundFile off the UI thread and reports back through runnables. Each
 * path dismisses the progress dialog. It then posts NoSoundFileError for an unsupported file,
 * ShowErrorInfo and SoundLoadError for an exception, or SoundLoaded on success while loadActive
 * still holds.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

final class SoundLoadThread extends Thread {
    final Mp3Trimmer trimmer;
    final SoundFile.ProgressListener listener;

    SoundLoadThread(Mp3Trimmer trimmer, SoundFile.ProgressListener listener) {
        this.trimmer = trimmer;
        this.listener = listener;
    }

    public void run() {
        try {

            trimmer.soundFile = SoundFile.create(trimmer.inputFile.getAbsolutePath(), listener);
            if (trimmer.soundFile == null) {
                trimmer.progressDialog.dismiss();
                CharSequence errorMessage;
                // The message names the lowercased last extension: "Song.FLAC" gives the
                // bad-extension text plus "flac", and a name with no dot gives the no-extension
                // text.
                String name = trimmer.inputFile.getName().toLowerCase();
                String[] components = name.split("\\.");
                if (components.length < 2) {
                    errorMessage = trimmer.getResources().getString(R.string.no_extension_error);
                } else {
                    errorMessage = trimmer.getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                }
                trimmer.uiHandler.post(new NoSoundFileError(this, (String) errorMessage));
                return;
            }
        } catch (final Exception e) {
            trimmer.progressDialog.dismiss();
            e.printStackTrace();
            trimmer.errorMessage = e.toString();
            trimmer.runOnUiThread(new ShowErrorInfo(this));
            trimmer.uiHandler.post(new SoundLoadError(this, e));
            return;
        }
        trimmer.progressDialog.dismiss();
        // A cleared loadActive means the load was cancelled or the activity destroyed. Only a
        // cancel also sets finishOnLoad, so only then is the activity finished here.
        if (trimmer.loadActive) {
            trimmer.uiHandler.post(new SoundLoaded(this));
            return;

        } else {
            if (trimmer.finishOnLoad) {
                trimmer.finish();
            }
        }
    }
}
