// Stand-in for ExoPlayer's Util (obfuscated as u): the user agent and the SDK level.
package com.google.android.exoplayer2.h;

import android.content.Context;
import android.os.Build;

public class u {
    public static final int a_4 = Build.VERSION.SDK_INT;

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
