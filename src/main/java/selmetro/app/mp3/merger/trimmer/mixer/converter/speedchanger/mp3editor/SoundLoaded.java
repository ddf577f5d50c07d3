/*
 * Runs on the UI thread once decoding succeeds: it attaches the SoundFile to the waveform, resets
 * scrolling and selects the first 15 seconds.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

final class SoundLoaded implements Runnable {
    final SoundLoadThread owner;

    SoundLoaded(SoundLoadThread soundLoadThread) {
        owner = soundLoadThread;
    }

    @Override
    public void run() {
        Mp3Trimmer trimmer = owner.trimmer;
        trimmer.waveform.setSoundFile(trimmer.soundFile);
        trimmer.waveform.applyDensity(trimmer.density);
        trimmer.maxPos = trimmer.waveform.maxPos();
        trimmer.shownStart = -1;
        trimmer.shownEnd = -1;
        trimmer.userScrolling = false;
        trimmer.offset = 0;
        trimmer.offsetGoal = 0;
        trimmer.flingVelocity = 0;
        trimmer.startPos = trimmer.waveform.secondsToPixels(0.0);
        // The end is capped at maxPos, so a 10-second file starts with all of it selected.
        trimmer.endPos = trimmer.waveform.secondsToPixels(15.0);
        if (trimmer.endPos > trimmer.maxPos)
            trimmer.endPos = trimmer.maxPos;
        // The info line joins file type, sample rate in Hz and formatted length. It is kept in
        // infoString so initViews can restore it after a configuration change.
        trimmer.infoString = trimmer.soundFile.getFiletype() + ", " + trimmer.soundFile.getSampleRate() + " Hz, " + trimmer.formatTime(trimmer.maxPos) + " " + trimmer.getResources().getString(R.string.time_seconds);
        trimmer.infoText.setText(trimmer.infoString);
        trimmer.updateDisplay();
    }
}
