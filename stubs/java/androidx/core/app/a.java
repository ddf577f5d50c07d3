// Stand-in for androidx.core.app.ActivityCompat (obfuscated as a): asks the platform for permissions with request code 101.
package androidx.core.app;

import android.app.Activity;

public class a {
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 101);
    }
}
