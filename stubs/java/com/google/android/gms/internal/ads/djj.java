// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class djj {
    public static final Object cT = new Object();
    public static final Object cU = new Object();

    public static void a(Context context) {
    }
}
