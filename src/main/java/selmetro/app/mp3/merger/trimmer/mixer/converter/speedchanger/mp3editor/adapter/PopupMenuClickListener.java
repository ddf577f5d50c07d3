/*
 * Opens the per-song action menu for a list row: on each tap it builds a fresh Dialog from
 * song_action_dialog and attaches one listener to each of its six options (play, ringtone,
 * notification, alarm, delete, share). Each option listener keeps this object, to reach the
 * adapter, song and position, and keeps the dialog, which it dismisses when tapped.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

final class PopupMenuClickListener implements View.OnClickListener {
    final CollectionSongAdapter adapter;
    final SongModel song;
    final int position;

    PopupMenuClickListener(CollectionSongAdapter adapter, SongModel song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    public final void onClick(View v) {
        // A new dialog on every tap means the option listeners always act on the song and position
        // this listener was built with.
        final Dialog popupMenuDialog = new Dialog(adapter.context, R.style.Mp3EditorDialog);
        popupMenuDialog.setContentView(R.layout.song_action_dialog);
        TextView PlaySong = (TextView) popupMenuDialog.findViewById(R.id.PlaySongTextView);
        TextView SetRingtone = (TextView) popupMenuDialog.findViewById(R.id.RingtoneTextView);
        TextView SetNotification = (TextView) popupMenuDialog.findViewById(R.id.NotificationTextView);
        TextView SetAlarm = (TextView) popupMenuDialog.findViewById(R.id.AlarmTextView);
        TextView DeleteSong = (TextView) popupMenuDialog.findViewById(R.id.DeleteTextView);
        TextView shareSong = (TextView) popupMenuDialog.findViewById(R.id.ShareTextView);
        // Every option gets the same dialog instance, so any of them can close the menu before
        // acting.
        PlaySong.setOnClickListener(new PopupPlayClickListener(this, popupMenuDialog));
        SetRingtone.setOnClickListener(new PopupRingtoneClickListener(this, popupMenuDialog));
        SetNotification.setOnClickListener(new PopupNotificationClickListener(this, popupMenuDialog));
        SetAlarm.setOnClickListener(new PopupAlarmClickListener(this, popupMenuDialog));
        DeleteSong.setOnClickListener(new PopupDeleteClickListener(this, popupMenuDialog));
        shareSong.setOnClickListener(new PopupShareClickListener(this, popupMenuDialog));
        popupMenuDialog.show();

    }
}
