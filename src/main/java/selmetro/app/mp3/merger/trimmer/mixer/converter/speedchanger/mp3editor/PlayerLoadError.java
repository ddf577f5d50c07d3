package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import java.io.IOException;

final class PlayerLoadError implements Runnable {
    final PlayerLoadThread owner;
    final IOException exception;

    PlayerLoadError(PlayerLoadThread playerLoadThread2, IOException exception2) {
        owner = playerLoadThread2;
        exception = exception2;
    }

    @Override
    public void run() {
        if (!owner.trimmer.isFinishing()) {
            owner.trimmer.showError(exception, owner.trimmer.getResources().getText(R.string.read_error));
        }
    }
}
