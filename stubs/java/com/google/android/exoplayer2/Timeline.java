// Stand-in for ExoPlayer's Timeline and its Window.
package com.google.android.exoplayer2;

public class Timeline {
    public static class Window {
    }
}
