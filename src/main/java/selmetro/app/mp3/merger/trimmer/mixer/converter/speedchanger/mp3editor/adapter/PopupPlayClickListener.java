/*
 * Handles the play option of the popup song menu. It closes the menu and shows a PlaybackDialog
 * for the song through the hosting activity's support fragment manager, tagged dialog_playback.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;

final class PopupPlayClickListener implements View.OnClickListener {
    final PopupMenuClickListener popupListener;
    final Dialog dialog;

    PopupPlayClickListener(PopupMenuClickListener popupListener, Dialog dialog) {
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        // The adapter's context is cast to FragmentActivity; if it is not one, or showing fails,
        // the exception is only logged and no playback dialog appears.
        try {
            PlaybackDialog
                    .newInstance(this.popupListener.song)
                    .show(((FragmentActivity) this.popupListener.adapter.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
        } catch (Exception e) {
            Log.e("LOG_TAG", "exception", e);
        }
    }
}
