package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;

/**
 * Click handler that closes the given dialog and then opens a PlaybackDialog for the song held by
 * a SongPopupListener. The PlaybackDialog is shown through the fragment manager of the adapter's
 * context.
 */
final class SongPlaybackListener implements View.OnClickListener
{
    final SongPopupListener popupListener;
    final Dialog dialog;

    SongPlaybackListener(SongPopupListener popupListener, Dialog dialog)
    {
        super();
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        this.dialog.dismiss();

        try
        {
            PlaybackDialog playbackDialog = PlaybackDialog.newInstance(this.popupListener.song);
            // show with a transaction adds the fragment and commits the transaction. The adapter's
            // context must be a FragmentActivity for the cast to work.
            playbackDialog.show(((FragmentActivity) this.popupListener.adapter.context).getSupportFragmentManager().beginTransaction(), "dialog_playback");
        }
        catch (Exception e)
        {
            // Any failure, such as a failed cast, is only logged, and the tap ends with the first
            // dialog already closed.
            Log.e("LOG_TAG", "exception", e);
        }
    }
}
