// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

public class dfu {
    private static final dfu instance = new dfu();

    public static dfu b() {
        return instance;
    }

    public static dfu e() {
        return instance;
    }

    public boolean a(Object flag) {
        return false;
    }
}
