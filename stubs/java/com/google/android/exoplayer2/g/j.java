// Stand-in for ExoPlayer's DefaultBandwidthMeter (obfuscated as j).
package com.google.android.exoplayer2.g;

public class j implements d, r {
}
