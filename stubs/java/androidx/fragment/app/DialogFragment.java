// Stand-in for androidx.fragment.app.DialogFragment: a platform dialog fragment.
package androidx.fragment.app;

/**
 * Unlike androidx, this is the platform class, so its show takes the platform FragmentManager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
