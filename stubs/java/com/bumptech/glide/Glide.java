// Stand-in for Glide: image requests for an activity or a context.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class Glide {
    private final Object bitmapPool = new Object();

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static Glide get(Context context) {
        // A new instance on every call, where Glide returns one shared instance.
        return new Glide();
    }

    /** The bitmap pool handed to decoders; decoding here needs none. */
    public Object getBitmapPool() {
        return bitmapPool;
    }
}
