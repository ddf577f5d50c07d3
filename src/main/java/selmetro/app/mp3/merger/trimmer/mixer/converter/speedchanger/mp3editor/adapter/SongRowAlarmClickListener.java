/*
 * Handles the alarm option of the row's song menu. It closes the menu, then passes the song's path
 * to MusicUtils.setAsDefaultSound with the alarm type, reading the song and context from the
 * SongRowClickListener that made it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

final class SongRowAlarmClickListener implements View.OnClickListener {
    final SongRowClickListener rowListener;
    final Dialog dialog;

    SongRowAlarmClickListener(SongRowClickListener rowListener, Dialog dialog) {
        this.rowListener = rowListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Write-settings access is required only from API 23; if it is missing, the permission
            // dialog opens and the method returns without setting the alarm.
            if (!Settings.System.canWrite(this.rowListener.adapter.context)) {
                CollectionSongAdapter.showWriteSettingsPermissionDialog(this.rowListener.adapter.context);
                return;
            }
        }
        MusicUtils.setAsDefaultSound(this.rowListener.adapter.context, this.rowListener.song.getPath(), RingtoneManager.TYPE_ALARM);
    }
}
