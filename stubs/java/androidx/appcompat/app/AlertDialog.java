// Stand-in for androidx.appcompat.app.AlertDialog: a platform Dialog with a title (R.id.alertTitle), a message
// (android.R.id.message) and two buttons (android.R.id.button1 positive, button2 negative).
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

public class AlertDialog extends Dialog {
    final TextView titleView;
    final TextView messageView;

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setId(R.id.alertTitle);
        messageView = new TextView(context);
        messageView.setId(android.R.id.message);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        buttons.addView(button(context, android.R.id.button2));
        buttons.addView(button(context, android.R.id.button1));
        setContentView(root);
    }

    private Button button(Context context, int id) {
        Button button = new Button(context);
        button.setId(id);
        button.setVisibility(View.GONE);
        return button;
    }

    void setButton(final int id, CharSequence text, final DialogInterface.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                // Only positive and negative buttons exist in this stub, with no neutral one, so
                // any id other than button1 reports BUTTON_NEGATIVE.
                listener.onClick(this, id == android.R.id.button1 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            }
            dismiss();
        });
    }

    public static class Builder {
        final Context context;
        final int theme;
        CharSequence title, message, positiveText, negativeText;
        DialogInterface.OnClickListener positiveListener, negativeListener;
        boolean cancelable = true;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(context, theme);
            // A null or empty title or message leaves an empty TextView in the layout here, while
            // AppCompat hides the title and message areas when their text is empty.
            dialog.titleView.setText(title);
            dialog.messageView.setText(message);
            dialog.setCancelable(cancelable);
            if (positiveText != null) {
                dialog.setButton(android.R.id.button1, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(android.R.id.button2, negativeText, negativeListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
