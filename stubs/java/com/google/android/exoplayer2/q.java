// Stand-in for ExoPlayer's Player (obfuscated as q) and its event listener a.
package com.google.android.exoplayer2;

public class q {
    public interface a {
        /** The timeline changed. */
        void a();

        /** Playback is about to start (true) or stop (false). */
        void a(boolean playWhenReady);

        /** The source is ready. */
        void b();

        /** Playback ended. */
        void c();

        /** The source could not be played. */
        void d();
    }
}
