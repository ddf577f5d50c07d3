/*
 * SongAdapter and VideoListAdapter each have a constructor here. Neither argument is stored, so
 * both get the same stateless behaviour and nothing is removed from their lists.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.DialogInterface;

/**
 * Cancel of a delete confirmation: closes it and keeps the song.
 */
final class SongDeleteCancelListener implements DialogInterface.OnClickListener {
    SongDeleteCancelListener(SongAdapter adapter) {
    }

    SongDeleteCancelListener(VideoListAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
