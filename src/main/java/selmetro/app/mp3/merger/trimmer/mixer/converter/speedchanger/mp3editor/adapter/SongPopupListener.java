/*
 * Each tap builds a new song_popup_dialog and wires its Play and Delete rows to
 * SongPlaybackListener and SongDeleteDialogListener, passing each this listener and the dialog.
 * The adapter, song and position are kept as fields for those two listeners. position is the index
 * when the row was bound, not when it was tapped.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

/**
 * The popup button of a SongAdapter row: offers Play and Delete for the row's song.
 */
final class SongPopupListener implements View.OnClickListener {
    final SongAdapter adapter;
    final SongModel song;
    final int position;

    SongPopupListener(SongAdapter adapter, SongModel song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(adapter.context, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.song_popup_dialog);
        dialog.findViewById(R.id.PlaySongTextView).setOnClickListener(new SongPlaybackListener(this, dialog));
        dialog.findViewById(R.id.DeleteTextView).setOnClickListener(new SongDeleteDialogListener(this, dialog));
        dialog.show();
    }
}
