/*
 * Shows the unsupported-file message on the UI thread. The new Exception makes showError use the
 * failure title and cancel the result, and nothing is shown once the activity is finishing.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

final class NoSoundFileError implements Runnable {
    final SoundLoadThread owner;
    final String message;

    NoSoundFileError(SoundLoadThread owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        if (!owner.trimmer.isFinishing()) {
            owner.trimmer.showError(new Exception(), message);
        }
    }
}
