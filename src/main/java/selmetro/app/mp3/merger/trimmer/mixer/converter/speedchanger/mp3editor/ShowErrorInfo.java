/*
 * Runs on the UI thread and replaces the info line with the load exception's text held in
 * trimmer.errorMessage.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

final class ShowErrorInfo implements Runnable {
    final SoundLoadThread owner;

    ShowErrorInfo(SoundLoadThread soundLoadThread) {
        owner = soundLoadThread;
    }

    @Override
    public void run() {
        owner.trimmer.infoText.setText(owner.trimmer.errorMessage);
    }
}
