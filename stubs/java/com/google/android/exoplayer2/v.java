// Stand-in for ExoPlayer's SimpleExoPlayer (obfuscated as v): a player over android.media.MediaPlayer that prepares
// the source, plays, pauses, seeks, applies speed, pitch and volume, reports to its listeners and releases.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import com.google.android.exoplayer2.source.c;

import java.util.ArrayList;
import java.util.List;

public class v {
    private final Context context;
    private final List<q.a> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private p parameters;
    private float volume = 1f;

    v(Context context) {
        this.context = context;
    }

    /** Sets the playback speed and pitch. */
    public void a(p parameters) {
        this.parameters = parameters;
        applyParameters();
    }

    private void applyParameters() {
        if (prepared && parameters != null) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
        }
    }

    /** Plays or pauses. */
    public void a(boolean play) {
        playWhenReady = play;
        for (q.a listener : new ArrayList<>(listeners)) {
            listener.a(play);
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
    public void a(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    /** Sets the volume gain; MediaPlayer plays at most at full volume. */
    public void a(float gain) {
        volume = Math.min(1f, Math.max(0f, gain));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void a(q.a listener) {
        listeners.add(listener);
    }

    /** Loads the source, and plays it when play was asked for. */
    public void a(c source) {
        release();
        mediaPlayer = new MediaPlayer();
        try {
            Uri uri = source.uri;
            if (uri.getScheme() == null) {
                mediaPlayer.setDataSource(uri.toString());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            mediaPlayer.prepare();
        } catch (Exception e) {
            for (q.a listener : new ArrayList<>(listeners)) {
                listener.d();
            }
            return;
        }
        prepared = true;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(mp -> {
            for (q.a listener : new ArrayList<>(listeners)) {
                listener.c();
            }
        });
        applyParameters();
        for (q.a listener : new ArrayList<>(listeners)) {
            listener.b();
        }
        a(playWhenReady);
    }

    /** Whether playback is wanted. */
    public boolean b() {
        return playWhenReady;
    }

    /** Releases the player. */
    public void d() {
        release();
        listeners.clear();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** The position in milliseconds. */
    public long g() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
