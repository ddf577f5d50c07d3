/*
 * Handles the delete option of the popup song menu. It closes the menu and shows a confirmation
 * AlertDialog naming the song, wiring cancel to DeleteCancelListener and delete to
 * DeleteConfirmListener with the adapter, song, context and row position from the
 * PopupMenuClickListener, then restyles the dialog's text with fonts from the app's assets.
 */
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

final class PopupDeleteClickListener implements View.OnClickListener {
    final PopupMenuClickListener popupListener;
    final Dialog dialog;

    PopupDeleteClickListener(PopupMenuClickListener popupListener, Dialog dialog) {
        this.popupListener = popupListener;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        final Context context = this.popupListener.adapter.context;
        final int position = this.popupListener.position;
        final SongModel song = this.popupListener.song;
        // This local shadows the field: the field is the menu closed above, and this is the
        // prompt. Its message reads as a blank line, the prompt text, the song title, then a
        // question mark.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(context.getResources().getString(R.string.delete_song))
                .setMessage("\n" + context.getResources().getString(R.string.delete_song_message) + " " + song.getTitle() + " ?\n")
                .setCancelable(true)
                .setNegativeButton(context.getResources().getString(R.string.progress_dialog_cancel), new DeleteCancelListener(this.popupListener.adapter))
                .setPositiveButton(context.getResources().getString(R.string.delete_label), new DeleteConfirmListener(this.popupListener.adapter, song, context, position))
                .show();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Regular.ttf");
        Typeface typeface_light = Typeface.createFromAsset(context.getAssets(), "Light.ttf");
        // These are looked up after show(), when the AlertDialog has built its views; button1 is
        // delete and button2 is cancel, and only the message gets the light face.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
        Button btnPositive = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button btnNegative = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(typeface_light);
        title.setTypeface(typeface);
        btnNegative.setTypeface(typeface);
        btnPositive.setTypeface(typeface);
    }
}
