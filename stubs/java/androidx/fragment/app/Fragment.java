// Stand-in for androidx.fragment.app.Fragment: a platform fragment.
package androidx.fragment.app;

/**
 * Unlike androidx, this is the platform Fragment, so getFragmentManager gives the platform
 * manager.
 */
public class Fragment extends android.app.Fragment {
}
