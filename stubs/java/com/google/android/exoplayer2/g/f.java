// Stand-in for ExoPlayer's DataSource (obfuscated as f) and its Factory a.
package com.google.android.exoplayer2.g;

public interface f {
    interface a {
    }
}
