// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class hm {
    private static final hm instance = new hm();

    public static hm a() {
        return instance;
    }

    public void a(Context context, String appId) {
    }
}
