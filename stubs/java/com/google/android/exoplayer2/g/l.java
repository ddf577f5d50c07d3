// Stand-in for ExoPlayer's DefaultDataSourceFactory (obfuscated as l).
package com.google.android.exoplayer2.g;

import android.content.Context;

public class l implements f.a {
    public l(Context context, String userAgent, r listener) {
    }
}
