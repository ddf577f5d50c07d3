// Stand-in for ExoPlayer's BandwidthMeter (obfuscated as d).
package com.google.android.exoplayer2.g;

public interface d {
}
