/*
 * Opens the per-song action menu when a list row is tapped: each tap builds a new Dialog from
 * song_action_dialog and attaches the SongRow listeners to its six options, play, ringtone,
 * notification, alarm, delete and share. Those listeners hold this object to read the adapter,
 * song and position, and hold the dialog so they can close it first.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

final class SongRowClickListener implements View.OnClickListener {
    final CollectionSongAdapter adapter;
    final SongModel song;
    final int position;

    SongRowClickListener(CollectionSongAdapter adapter, SongModel song, int position) {
        this.adapter = adapter;
        this.song = song;
        this.position = position;
    }

    public final void onClick(View v) {
        // Built fresh on every tap, so no menu state carries over between rows or taps.
        final Dialog dialog = new Dialog(adapter.context, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.song_action_dialog);
        TextView PlaySong = (TextView) dialog.findViewById(R.id.PlaySongTextView);
        TextView SetRingtone = (TextView) dialog.findViewById(R.id.RingtoneTextView);
        TextView SetNotification = (TextView) dialog.findViewById(R.id.NotificationTextView);
        TextView SetAlarm = (TextView) dialog.findViewById(R.id.AlarmTextView);
        TextView DeleteSong = (TextView) dialog.findViewById(R.id.DeleteTextView);
        TextView shareSong = (TextView) dialog.findViewById(R.id.ShareTextView);
        // All six listeners share this one dialog instance, which each dismisses before doing its
        // work.
        PlaySong.setOnClickListener(new SongRowPlayClickListener(this, dialog));
        SetRingtone.setOnClickListener(new SongRowRingtoneClickListener(this, dialog));
        SetNotification.setOnClickListener(new SongRowNotificationClickListener(this, dialog));
        SetAlarm.setOnClickListener(new SongRowAlarmClickListener(this, dialog));
        DeleteSong.setOnClickListener(new SongRowDeleteClickListener(this, dialog));
        shareSong.setOnClickListener(new SongRowShareClickListener(this, dialog));
        dialog.show();
    }
}
