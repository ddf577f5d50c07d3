// Stand-in for ExoPlayer's TransferListener (obfuscated as r).
package com.google.android.exoplayer2.g;

public interface r {
}
