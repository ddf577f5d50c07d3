/*
 * Handles the confirm button of a delete dialog for one AudioFile. It tries to delete the file
 * through MusicUtils and, on success, removes the matching row from the VideoListAdapter's songs
 * list.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class SongDeleteListener implements DialogInterface.OnClickListener {
    final Context context;
    final AudioFile audioFile;
    final int position;
    final VideoListAdapter adapter;

    /**
     * Position must still index this file in adapter.songs when the click happens, because the row
     * is removed by index, not by identity.
     */
    SongDeleteListener(VideoListAdapter adapter, Context context, AudioFile audioFile, int position) {
        this.adapter = adapter;
        this.context = context;
        this.audioFile = audioFile;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only a result of 1 updates the list; any other result leaves the list unchanged and
        // shows a warning.
        if (MusicUtils.deleteVideoFile(this.context, this.audioFile) == 1) {
            this.adapter.songs.remove(this.position);
            this.adapter.notifyDataSetChanged();
            dialogInterface.dismiss();
            return;
        }
        dialogInterface.dismiss();
        MusicUtils.showWarningDialog(this.context, "" + this.context.getResources().getString(R.string.wrong_warning));
    }
}
