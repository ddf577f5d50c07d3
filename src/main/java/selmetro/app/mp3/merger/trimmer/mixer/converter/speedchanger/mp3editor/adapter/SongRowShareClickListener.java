/*
 * Handles the share option of the row's song menu. It closes the menu and passes the adapter's
 * context and the song's id to MusicUtils.shareAudio, with no permission check first.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class SongRowShareClickListener implements View.OnClickListener {
    final SongRowClickListener rowListener;
    final Dialog dialog;

    SongRowShareClickListener(SongRowClickListener rowListener, Dialog dialog) {
        this.rowListener = rowListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        MusicUtils.shareAudio(this.rowListener.adapter.context, this.rowListener.song.id);
    }
}
