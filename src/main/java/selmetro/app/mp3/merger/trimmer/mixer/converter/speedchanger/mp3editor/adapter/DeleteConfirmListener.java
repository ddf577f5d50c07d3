/*
 * Handles the positive button of the delete prompt. It passes the song's id to
 * MusicUtils.deleteAudioFiles, drops the row at the stored position from the adapter's songs,
 * refreshes the list and closes the dialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CollectionSongAdapter adapter;
    final SongModel song;
    final Context context;
    final int position;

    DeleteConfirmListener(CollectionSongAdapter adapter, SongModel song, Context context, int position) {
        this.adapter = adapter;
        this.song = song;
        this.context = context;
        this.position = position;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // deleteAudioFiles takes an array, so a single song goes in as a one-element array.
        long[] songIds = {song.id};
        MusicUtils.deleteAudioFiles(context, songIds);
        // Removes by the index captured when this listener was made, not by matching the song, so
        // the row must still sit at that index.
        adapter.songs.remove(position);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
