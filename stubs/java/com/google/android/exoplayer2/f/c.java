// Stand-in for ExoPlayer's DefaultTrackSelector (obfuscated as c).
package com.google.android.exoplayer2.f;

public class c {
    public c() {
    }

    public c(com.google.android.exoplayer2.f.a.a_2 factory) {
    }
}
