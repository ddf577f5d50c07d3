/*
 * The adapter given to the constructor is not kept, so the listener holds no state and acts only
 * on the dialog it is handed.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.adapter;

import android.content.DialogInterface;

/**
 * Cancel of a My Collection delete confirmation: closes it and keeps the file.
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    DeleteCancelListener(CollectionSongAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
