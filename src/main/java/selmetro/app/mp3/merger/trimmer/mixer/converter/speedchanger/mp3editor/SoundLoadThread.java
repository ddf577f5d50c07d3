package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

final class SoundLoadThread extends Thread {
    final Mp3Trimmer trimmer;
    final SoundFile.ProgressListener listener;

    SoundLoadThread(Mp3Trimmer mp3Trimmer, SoundFile.ProgressListener progressListener) {
        trimmer = mp3Trimmer;
        listener = progressListener;
    }

    /**
     * A null soundFile reports the lowercased last dot component, e.g. "Song.MP3" gives "mp3", or
     * a no-extension message. An exception is shown in infoText and as an error dialog. On success
     * SoundLoaded is posted, unless loading was cancelled.
     */
    public void run() {
        try {

            trimmer.soundFile = SoundFile.create(trimmer.inputFile.getAbsolutePath(), listener);
            if (trimmer.soundFile == null) {
                trimmer.progressDialog.dismiss();
                CharSequence errorMessage;
                String name = trimmer.inputFile.getName().toLowerCase();
                String[] components = name.split("\\.");
                if (components.length < 2) {
                    errorMessage = trimmer.getResources().getString(R.string.no_extension_error);
                } else {
                    errorMessage = trimmer.getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                }
                NoSoundFileError e = new NoSoundFileError(this, (String) errorMessage);
                trimmer.uiHandler.post(e);
                return;
            }
        } catch (final Exception e) {
            trimmer.progressDialog.dismiss();
            e.printStackTrace();
            trimmer.errorMessage = e.toString();
            trimmer.runOnUiThread(new ShowErrorInfo(this));
            SoundLoadError e2 = new SoundLoadError(this, e);
            trimmer.uiHandler.post(e2);
            return;
        }
        trimmer.progressDialog.dismiss();
        if (trimmer.loadActive) {
            SoundLoaded sl = new SoundLoaded(this);
            trimmer.uiHandler.post(sl);
            return;

        } else {
            // A cancelled load finishes the activity only when the dialog was cancelled.
            if (trimmer.finishOnLoad) {
                trimmer.finish();
            }
        }
    }
}
