// Stand-in for ExoPlayer's SimpleExoPlayerView: a play/pause control for its player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.v;

public class SimpleExoPlayerView extends FrameLayout {
    private final Button playPause;
    private v player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPause = new Button(context);
        playPause.setText("Play/Pause");
        playPause.setOnClickListener(view -> {
            if (player != null) {
                player.a(!player.b());
            }
        });
        addView(playPause);
    }

    /** The view draws no artwork, with or without this. */
    public void setUseArtwork(boolean useArtwork) {
    }

    public void setPlayer(v player) {
        this.player = player;
    }
}
