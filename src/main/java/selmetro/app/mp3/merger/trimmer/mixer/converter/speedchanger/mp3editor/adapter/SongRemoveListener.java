package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.Context;
import android.content.DialogInterface;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

/**
 * Positive-button handler of the delete confirmation. It passes the song's id to
 * MusicUtils.deleteAudioFiles, removes the entry at the stored position from the adapter's shared
 * list, redraws the list and closes the dialog.
 */
final class SongRemoveListener implements DialogInterface.OnClickListener
{
    final SongAdapter adapter;
    final SongModel song;
    final Context context;
    final int position;

    SongRemoveListener(SongAdapter adapter, SongModel song, Context context, int position)
    {
        super();
        this.adapter = adapter;
        this.song = song;
        this.context = context;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        // The id is wrapped in a one-element array because deleteAudioFiles takes an array of ids.
        long[] ids = new long[] { this.song.id };
            MusicUtils.deleteAudioFiles(this.context, ids);
        // Removes the entry by the index recorded at bind time. notifyDataSetChanged then rebinds
        // every row, so each row's stored position matches the shortened list again.
        this.adapter.songs.remove(this.position);
        this.adapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
