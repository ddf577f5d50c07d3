// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class ue {
    public static void c(String message) {
        Log.w("Ads", message);
    }

    public static void c(String message, Throwable e) {
        Log.w("Ads", message, e);
    }

    public static void d(String message, Throwable e) {
        Log.e("Ads", message, e);
    }
}
