/*
 * Handles the alarm option of the popup song menu. It closes the menu, then hands the song's path
 * to MusicUtils.setAsDefaultSound with the alarm type, taking the song and context from the
 * PopupMenuClickListener that created it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class PopupAlarmClickListener implements View.OnClickListener {
    final PopupMenuClickListener popupListener;
    final Dialog dialog;

    PopupAlarmClickListener(PopupMenuClickListener popupListener, Dialog dialog) {
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, if write-settings access is missing, it shows the permission dialog
            // and returns, so the alarm is not set on this tap.
            if (!Settings.System.canWrite(this.popupListener.adapter.context)) {
                CollectionSongAdapter.showWriteSettingsPermissionDialog(this.popupListener.adapter.context);
                return;
            }
        }
        MusicUtils.setAsDefaultSound(this.popupListener.adapter.context, this.popupListener.song.getPath(), RingtoneManager.TYPE_ALARM);
    }
}
