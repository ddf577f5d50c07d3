/*
 * Builds the save prompt from the save_dialog layout, fills the type spinner with four strings in
 * a fixed order, and prefills the name. The Save handler checks the name and hands the result back
 * through the Message the caller supplies, then closes the dialog. Cancel and closing the dialog
 * in other ways leave that Message unsent.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

/**
 * Asks the trimmer for the name and the type of the cut: music, alarm, notification or ringtone.
 * Save replies through the message (obj the name, arg1 the type 0..3); Cancel sends nothing.
 */
public class SaveDialog extends Dialog {
    public SaveDialog(Context context, Resources resources, String originalTitle, final Message response) {
        super(context, R.style.Mp3EditorDialog);
        setContentView(R.layout.save_dialog);
        final EditText name = findViewById(R.id.filename);
        final TextView error = findViewById(R.id.mp3CutnameError);
        final Spinner type = findViewById(R.id.ringtone_type);
        // The order of this array defines arg1: 0 is music, 1 alarm, 2 notification and 3
        // ringtone. Reordering these strings changes what the caller receives.
        ArrayAdapter<String> types = new ArrayAdapter<>(context, R.layout.spinner_view_one, new String[]{
                resources.getString(R.string.type_music), resources.getString(R.string.type_alarm),
                resources.getString(R.string.type_notification), resources.getString(R.string.type_ringtone)});
        types.setDropDownViewResource(R.layout.spinner_view_second);
        type.setAdapter(types);
        // A title of "Song" is offered as "Song cut"; a null or empty title leaves the field
        // empty, so Save will ask for a name.
        name.setText(originalTitle == null || originalTitle.isEmpty() ? "" : originalTitle + " cut");
        ((Button) findViewById(R.id.save)).setOnClickListener(v -> {
            // The name is trimmed, so a name of only spaces counts as empty; the error shows and
            // the dialog stays open.
            String title = name.getText().toString().trim();
            if (title.isEmpty()) {
                error.setText("* " + resources.getString(R.string.required_field));
                return;
            }
            response.obj = title;
            response.arg1 = type.getSelectedItemPosition();
            // Sends the Message to the Handler it was obtained for, where the caller reads the
            // name from obj and the type from arg1.
            response.sendToTarget();
            dismiss();
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(v -> dismiss());
    }
}
