/*
 * Posted by PlayerLoadThread when preparing the player throws an IOException. It shows the read
 * error with that exception unless the activity is finishing, and OK then closes the activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import java.io.IOException;

final class PlayerLoadError implements Runnable {
    final PlayerLoadThread owner;
    final IOException exception;

    PlayerLoadError(PlayerLoadThread owner, IOException exception) {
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
