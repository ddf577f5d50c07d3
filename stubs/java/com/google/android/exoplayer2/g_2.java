// Stand-in for ExoPlayerFactory (obfuscated as g_2).
package com.google.android.exoplayer2;

import android.content.Context;

public class g_2 {
    public static v a(Context context, com.google.android.exoplayer2.f.c trackSelector, c_2 loadControl) {
        return new v(context);
    }
}
