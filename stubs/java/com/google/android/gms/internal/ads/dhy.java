// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class dhy {
    public static final Object a = new Object();
    private static final dhy instance = new dhy();
    public dhb b;
    public final com.google.android.gms.ads.RequestConfiguration c = new com.google.android.gms.ads.RequestConfiguration();
    public dib d;

    public static dhy a() {
        return instance;
    }

    public boolean b() {
        return false;
    }

    public void a(Context context) {
    }
}
