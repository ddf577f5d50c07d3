// Stand-in for ExoPlayer's PlaybackParameters.
package com.google.android.exoplayer2;

public class PlaybackParameters {
    /**
     * Package-private here; ExoPlayer's are public.
     */
    final float speed, pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
