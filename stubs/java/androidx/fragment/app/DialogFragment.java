// Stand-in for androidx.fragment.app.DialogFragment: a platform dialog fragment, also shown through a(transaction, tag).
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class DialogFragment extends android.app.DialogFragment {
    public int a(FragmentTransaction transaction, String tag) {
        return show(transaction, tag);
    }
}
