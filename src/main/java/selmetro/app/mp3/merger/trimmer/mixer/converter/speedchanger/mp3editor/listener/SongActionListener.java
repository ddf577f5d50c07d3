/*
 * Callback for an action on one media file, handed its AudioFile.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;

public interface SongActionListener {
    void onSongAction(AudioFile file);
}
