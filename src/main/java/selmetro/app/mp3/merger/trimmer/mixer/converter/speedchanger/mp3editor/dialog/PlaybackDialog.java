/*
 * Prepares a MediaPlayer for the song passed in the arguments and starts playing as soon as the
 * dialog is built. While playing, a main-thread runnable moves the seek bar and time text every
 * 200 ms. A user drag seeks the player, and the button toggles pause. On dismiss the updater is
 * removed and the player released, so a reopened dialog always builds a fresh player.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

/**
 * Plays a song in a dialog, with play/pause and its progress; playback stops when it closes.
 */
public class PlaybackDialog extends DialogFragment {
    private static final String ARG_SONG = "song";
    /**
     * Main-looper handler, so the updater touches the views only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;

    /**
     * Kept empty because the framework recreates fragments through this constructor and restores
     * the song from the arguments.
     */
    public PlaybackDialog() {
    }

    public static PlaybackDialog newInstance(SongModel song) {
        PlaybackDialog dialog = new PlaybackDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SONG, song);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reschedules itself only while playing, so after a pause or completion it stops on its own
     * and pause needs no removeCallbacks.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // Positions are in milliseconds, the same unit as the seek bar's maximum, so a
                // 90000 ms song fills the bar at 90000.
                seekBar.setProgress(player.getCurrentPosition());
                timeText.setText(MusicUtils.formatShortDuration(player.getCurrentPosition()));
                if (player.isPlaying()) {
                    handler.postDelayed(this, 200);
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SongModel song = getArguments().getParcelable(ARG_SONG);
        Dialog dialog = new Dialog(getActivity(), R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.dialog_playback);
        ((TextView) dialog.findViewById(R.id.SongTitleTextView)).setText(song.getTitle());
        playButton = dialog.findViewById(R.id.PlayButton);
        seekBar = dialog.findViewById(R.id.SongDurationSeekBar);
        timeText = dialog.findViewById(R.id.CurrentTimeTextView);
        // Prepared synchronously, so the dialog is built only after the file has been read.
        player = new MediaPlayer();
        try {
            player.setDataSource(song.getPath());
            player.prepare();
        } catch (Exception e) {
            // On failure the error text replaces the time, the player is released and set to null,
            // and no listeners are attached.
            timeText.setText(R.string.play_error);
            player.release();
            player = null;
            return dialog;
        }
        // The duration in milliseconds makes progress map one-to-one to playback position.
        seekBar.setMax(player.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags seek. The updater's own setProgress calls have fromUser false and
                // must not seek the player back.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Resets the icon when playback ends; the updater then sees isPlaying false and stops.
        player.setOnCompletionListener(mp -> playButton.setImageResource(R.drawable.ic_play_player));
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.ic_play_player);
            } else {
                start();
            }
        });
        start();
        return dialog;
    }

    private void start() {
        player.start();
        playButton.setImageResource(R.drawable.ic_paus_player);
        // Posted rather than run directly, so the first update happens after start returns.
        handler.post(progressUpdater);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removed before the player is released, so a pending update cannot touch a released
        // player.
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
