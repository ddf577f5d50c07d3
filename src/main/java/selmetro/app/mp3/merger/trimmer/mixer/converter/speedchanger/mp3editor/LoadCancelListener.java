/*
 * Cancelling the loading dialog clears loadActive, so the progress listener returns false. It also
 * sets finishOnLoad, so SoundLoadThread finishes the activity instead of showing the waveform.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Mp3Trimmer trimmer;

    LoadCancelListener(Mp3Trimmer trimmer) {
        this.trimmer = trimmer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        trimmer.loadActive = false;
        trimmer.finishOnLoad = true;
    }
}
