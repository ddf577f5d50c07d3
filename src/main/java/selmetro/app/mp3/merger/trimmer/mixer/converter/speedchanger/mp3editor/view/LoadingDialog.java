/*
 * Builds a dialog in code that shows a progress spinner beside a message, then shows it at once.
 * The constructor is private, so create() is the only way to get one. The caller keeps the
 * returned dialog and must dismiss it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

/**
 * A spinner with a message, shown while a command runs.
 */
public class LoadingDialog extends Dialog {
    private LoadingDialog(Context context) {
        super(context, R.style.Mp3EditorDialog);
    }

    /** Shows a new loading dialog at once; an empty message shows the default one. */
    public static LoadingDialog create(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        // 16 dp converted to pixels; at density 2 the padding is 32 px on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message == null || message.isEmpty() ? context.getString(R.string.progress_dialog_loading) : message);
        // Left padding only, which separates the text from the spinner without adding height.
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back presses and outside touches cannot close it, so the caller's dismiss() is what ends
        // it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
