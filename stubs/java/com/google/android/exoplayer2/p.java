// Stand-in for ExoPlayer's PlaybackParameters (obfuscated as p).
package com.google.android.exoplayer2;

public class p {
    final float speed, pitch;

    public p(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
