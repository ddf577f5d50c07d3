// Stand-in for ExoPlayer's SimpleExoPlayerView: a play/pause control for its player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final Button playPause;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = new Button(context);
        playPause.setText("Play/Pause");
        // Only this button is shown; unlike ExoPlayer's view, there is no video surface.
        playPause.setOnClickListener(view -> {
            if (player != null) {
                player.setPlayWhenReady(!player.b());
            }
        });
        addView(playPause);
    }

    /** The view draws no artwork, with or without this. */
    public void setUseArtwork(boolean useArtwork) {
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
