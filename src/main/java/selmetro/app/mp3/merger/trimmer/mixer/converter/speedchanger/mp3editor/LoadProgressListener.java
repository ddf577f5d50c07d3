/*
 * Moves the loading dialog's bar at most once every 100 ms and answers the loader with
 * trimmer.loadActive.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile.SoundFile;

final class LoadProgressListener implements SoundFile.ProgressListener {
    final Mp3Trimmer trimmer;

    LoadProgressListener(Mp3Trimmer trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public boolean reportProgress(double fractionComplete) {
        long timeNow = System.nanoTime()/1000000;
        if (timeNow - trimmer.progressTime > 100) {
            // The fraction is scaled to the dialog's maximum: 0.42 of a maximum of 100 sets 42.
            trimmer.progressDialog.setProgress((int)(trimmer.progressDialog.getMax() * fractionComplete));
            trimmer.progressTime = timeNow;
        }
        return trimmer.loadActive;
    }
}
