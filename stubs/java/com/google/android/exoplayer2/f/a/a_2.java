// Stand-in for ExoPlayer's AdaptiveTrackSelection.Factory (obfuscated as a_2).
package com.google.android.exoplayer2.f.a;

import com.google.android.exoplayer2.g.d;

public class a_2 {
    public a_2(d bandwidthMeter) {
    }
}
