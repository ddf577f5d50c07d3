package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.PreferenceUtils;

import java.io.IOException;

final class PlayerLoadThread extends Thread {
    final Mp3Trimmer trimmer;

    PlayerLoadThread(Mp3Trimmer trimmer) {
        this.trimmer = trimmer;
    }

    /**
     * prepare() blocks, so it runs here. mediaPlayer is assigned only after prepare succeeds, and
     * startPlayback does nothing until then. IOException releases the player and is reported on
     * the UI thread.
     */
    public void run() {
        trimmer.fadeDefault = PreferenceUtils.isFadeEnabled(trimmer.getPreferences(Context.MODE_PRIVATE));
        MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setDataSource(trimmer.inputFile.getAbsolutePath());
            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            newPlayer.prepare();
            trimmer.mediaPlayer = newPlayer;
        } catch (final IOException e) {
            newPlayer.release();
            trimmer.uiHandler.post(new PlayerLoadError(this, e));
        }
    }
}
