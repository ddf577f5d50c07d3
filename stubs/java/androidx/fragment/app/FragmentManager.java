// Stand-in for androidx.fragment.app.FragmentManager: hands transactions to the platform fragment manager.
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        // Gives the platform FragmentTransaction, not an androidx one.
        return platform.beginTransaction();
    }
}
