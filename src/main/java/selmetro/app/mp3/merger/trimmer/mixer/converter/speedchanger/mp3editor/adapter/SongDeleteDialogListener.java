package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

/**
 * Click handler that closes the given dialog and opens a confirmation AlertDialog for deleting the
 * song held by a SongPopupListener. The negative button gets a SongDeleteCancelListener with the
 * adapter. The positive button gets a SongRemoveListener with the adapter, song, context and
 * position, and that listener performs the removal. The custom fonts are applied after the dialog
 * is shown.
 */
final class SongDeleteDialogListener implements View.OnClickListener
{
    /**
     * Source of the adapter, song and position, which are read when the click happens rather than
     * in the constructor.
     */
    final SongPopupListener popupListener;
    final Dialog dialog;

    SongDeleteDialogListener(SongPopupListener popupListener, Dialog dialog)
    {
        super();
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // The first dialog is dismissed before the confirmation opens, so the two are never
        // stacked.
        this.dialog.dismiss();
        SongAdapter adapter = this.popupListener.adapter;
        Context context = this.popupListener.adapter.context;
        int position = this.popupListener.position;
        SongModel song = this.popupListener.song;
        // The message ends with the song title followed by " ?". Because the dialog is cancelable,
        // back or an outside tap closes it without calling SongRemoveListener.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setTitle(context.getResources().getString(R.string.delete_song)).setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + " " + song.getTitle() + " ?\n").setCancelable(true).setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new SongDeleteCancelListener(adapter)).setPositiveButton(context.getResources().getString(R.string.delete_label), new SongRemoveListener(adapter, song, context, position)).show();
        // Set after show(), because before that the dialog's message, title and button views
        // cannot be found.
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        TextView titleText = alertDialog.findViewById(R.id.alertTitle);
        Button positiveButton = alertDialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = alertDialog.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(lightFont);
        titleText.setTypeface(regularFont);
        negativeButton.setTypeface(regularFont);
        positiveButton.setTypeface(regularFont);
    }
}
