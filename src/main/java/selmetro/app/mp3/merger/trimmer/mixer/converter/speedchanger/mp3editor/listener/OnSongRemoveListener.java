/*
 * Callback given a song and its list position; the collection page uses it to open that song's
 * preview.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

public interface OnSongRemoveListener {
    void onSongRemoved(SongModel song, int position);
}
