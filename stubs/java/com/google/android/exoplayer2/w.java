// Stand-in for ExoPlayer's Timeline (obfuscated as w) and its Window b.
package com.google.android.exoplayer2;

public class w {
    public static class b {
    }
}
