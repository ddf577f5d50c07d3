// Stand-in for ExoPlayer's ExtractorMediaSource (obfuscated as c): the uri to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.g.f;

public class c {
    public final Uri uri;

    public c(Uri uri, f.a dataSourceFactory, com.google.android.exoplayer2.c.c_2 extractorsFactory) {
        this.uri = uri;
    }
}
