// Stand-in for Glide (obfuscated as com.a.a.g_2): image requests for an activity or a context.
package com.a.a;

import android.app.Activity;
import android.content.Context;

public class g_2 {
    /** The bitmap pool handed to decoders; decoding here needs none. */
    public final Object b = new Object();

    public static RequestManager a(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }

    public static g_2 a(Context context) {
        return new g_2();
    }
}
