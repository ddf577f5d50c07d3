// Stand-in for androidx.fragment.app.FragmentActivity: an Activity whose fragment manager wraps the platform's.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on every call, where androidx returns the same manager each time.
        return new FragmentManager(getFragmentManager());
    }
}
