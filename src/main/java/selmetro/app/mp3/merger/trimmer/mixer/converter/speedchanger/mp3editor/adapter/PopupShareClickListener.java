/*
 * Handles the share option of the popup song menu. It closes the menu, then passes the adapter's
 * context and the song's id to MusicUtils.shareAudio. Unlike the sound options, it checks no
 * permission first.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class PopupShareClickListener implements View.OnClickListener {
    final PopupMenuClickListener popupListener;
    final Dialog dialog;

    PopupShareClickListener(PopupMenuClickListener popupListener, Dialog dialog) {
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        MusicUtils.shareAudio(this.popupListener.adapter.context, this.popupListener.song.id);
    }
}
