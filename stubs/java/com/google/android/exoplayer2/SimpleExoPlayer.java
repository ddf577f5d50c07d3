// Stand-in for ExoPlayer's SimpleExoPlayer: a player over android.media.MediaPlayer that prepares
// the source, plays, pauses, seeks, applies speed, pitch and volume, reports to its listeners and releases.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    private final Context context;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private PlaybackParameters parameters;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        applyParameters();
    }

    private void applyParameters() {
        if (prepared && parameters != null) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
        }
    }

    /** Plays or pauses. */
    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(play);
        }
        if (prepared) {
            if (play) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /** Seeks to a position in milliseconds. */
    public void seekTo(long positionMs) {
        // Unlike ExoPlayer, seeks made before a successful prepare are dropped here, and
        // onSeekProcessed fires right after the call, not once MediaPlayer finishes seeking.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onSeekProcessed();
            }
        }
    }

    /** Sets the volume gain; MediaPlayer plays at most at full volume. */
    public void setVolume(float gain) {
        volume = Math.min(1f, Math.max(0f, gain));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Loads the source, and plays it when play was asked for. */
    public void prepare(ExtractorMediaSource source) {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            Uri uri = source.uri;
            if (uri.getScheme() == null) {
                mediaPlayer.setDataSource(uri.toString());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            // Unlike ExoPlayer, which prepares on its own loading thread, MediaPlayer.prepare
            // blocks the calling thread until the source is ready, and a failure is reported at
            // once through onPlayerError.
            mediaPlayer.prepare();
        } catch (Exception e) {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError();
            }
            return;
        }
        prepared = true;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(mp -> {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPositionDiscontinuity();
            }
        });
        applyParameters();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onTimelineChanged();
        }
        setPlayWhenReady(playWhenReady);
    }

    /** Whether playback is wanted. */
    public boolean b() {
        return playWhenReady;
    }

    public void release() {
        releaseMediaPlayer();
        listeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** The position in milliseconds. */
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
