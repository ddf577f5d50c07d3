// Stand-in for ExoPlayer's Util: the user agent and the SDK level.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        // Omits the app and library versions.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
