// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class dfp {
    public dfp(dfu flags, Context context) {
    }

    public Object a(Context context, boolean remote) {
        return new dhb() {
            @Override
            public void a(hw listener) {
            }

            @Override
            public void a() {
            }

            @Override
            public void a(String appId, Object callback) {
            }

            @Override
            public void a(zzxw configuration) {
            }
        };
    }
}
