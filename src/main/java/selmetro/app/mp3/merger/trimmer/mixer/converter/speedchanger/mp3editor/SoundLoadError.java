package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

final class SoundLoadError implements Runnable {
    final SoundLoadThread owner;
    final Exception exception;

    SoundLoadError(SoundLoadThread soundLoadThread, Exception exception2) {
        owner = soundLoadThread;
        exception = exception2;
    }

    @Override
    public void run() {
        if (!owner.trimmer.isFinishing()) {
            owner.trimmer.showError(exception, owner.trimmer.getResources().getText(R.string.read_error));
        }
    }
}
