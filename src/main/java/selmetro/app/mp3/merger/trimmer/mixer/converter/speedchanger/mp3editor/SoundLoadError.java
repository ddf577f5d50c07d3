/*
 * Posted when decoding throws. It shows the read error dialog with that exception unless the
 * activity is finishing, and OK then closes the activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

final class SoundLoadError implements Runnable {
    final SoundLoadThread owner;
    final Exception exception;

    SoundLoadError(SoundLoadThread owner, Exception exception) {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (!owner.trimmer.isFinishing()) {
            owner.trimmer.showError(exception, owner.trimmer.getResources().getText(R.string.read_error));
        }
    }
}
