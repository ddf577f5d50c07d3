// Stand-in for ExoPlayer's Player and its EventListener, with the events this player reports.
package com.google.android.exoplayer2;

public class Player {
    public interface EventListener {
        /** A source has been prepared. */
        void onTimelineChanged();

        /** Playback is asked to start (true) or stop (false). */
        void onPlayerStateChanged(boolean playWhenReady);

        /** A seek has been done. */
        void onSeekProcessed();

        /** Playback has reached the end of the source. */
        void onPositionDiscontinuity();

        /** The source could not be played. */
        void onPlayerError();
    }
}
