// Stand-in for androidx.appcompat.app.AlertDialog under its obfuscated name b, with its Builder b.a.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class b extends AlertDialog {
    b(Context context, int theme) {
        super(context, theme);
    }

    public static class a extends AlertDialog.Builder {
        public a(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public a a(CharSequence title) {
            super.a(title);
            return this;
        }

        @Override
        public a b(CharSequence message) {
            super.b(message);
            return this;
        }

        @Override
        public a a(boolean cancelable) {
            super.a(cancelable);
            return this;
        }

        @Override
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            super.a(text, listener);
            return this;
        }

        @Override
        public b b() {
            return (b) fill(new b(context, theme));
        }
    }
}
