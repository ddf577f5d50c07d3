/*
 * Lists the tracks passed in the intent, plays them all at once as a preview, and hands a mix
 * command to PerformCommand. The players list is shared by togglePreview, isPlaying, showPlaying
 * and releasePlayers. It is filled on the first play tap, read on every tap and icon refresh, and
 * emptied on a load failure or in onDestroy. Mixing runs from showSaveDialog to startMix, which
 * sets PerformCommand's static fields before starting it and then closes this screen.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.util.ArrayList;

/**
 * Shows the tracks chosen in Mp3Mixer ("MixerList"), plays them together as a preview of the mix,
 * and mixes them into one file: the save dialog asks for the name, type, sample rate and bitrate,
 * and the command goes to PerformCommand.
 */
public class PreviewMixing extends AppCompatActivity {
    /**
     * Never null after onCreate. A missing extra becomes an empty list, which gives no rows and
     * makes showSaveDialog refuse to mix.
     */
    private ArrayList<SongModel> tracks;
    /** One player a track, made at the first tap of the play button. */
    final ArrayList<MediaPlayer> players = new ArrayList<>();
    private ImageView playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_preview_mixing);
        tracks = getIntent().getParcelableArrayListExtra("MixerList");
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.mix_text);
        findViewById(R.id.ToolbarBackImageView).setOnClickListener(v -> finish());
        LinearLayout list = findViewById(R.id.MixTracksLayout);
        for (SongModel track : tracks) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.spinner_view_one, list, false);
            row.setText(track.getTitle() + " - " + MusicUtils.formatShortDuration(track.duration));
            list.addView(row);
        }
        playButton = findViewById(R.id.PlayButton);
        playButton.setOnClickListener(v -> togglePreview());
        findViewById(R.id.MixNowTextView).setOnClickListener(v -> showSaveDialog());
    }

    /** Starts all the tracks together, or pauses them all while any plays. */
    private void togglePreview() {
        // Players are built only when the list is empty, so the first tap prepares every track and
        // later taps reuse them. With no tracks nothing is built, nothing plays and the icon stays
        // on play.
        if (players.isEmpty()) {
            for (SongModel track : tracks) {
                MediaPlayer player = new MediaPlayer();
                // Added before loading, so a failure here also releases this half-set player along
                // with the earlier ones.
                players.add(player);
                try {
                    player.setDataSource(track.getPath());
                    // prepare blocks until the file is ready, so every track is read on the UI
                    // thread, one after another.
                    player.prepare();
                } catch (Exception e) {
                    releasePlayers();
                    MusicUtils.showWarningDialog(this, getString(R.string.play_error));
                    return;
                }
                // When any track ends the icon is refreshed, and it keeps showing pause while a
                // longer track still plays.
                player.setOnCompletionListener(mp -> showPlaying());
            }
        }
        // One decision covers all players: if any plays, all pause, and otherwise all start.
        // Example: with two tracks where the shorter has finished, a tap pauses the longer one,
        // and the next tap starts both, the finished one from its beginning.
        boolean playing = isPlaying();
        for (MediaPlayer player : players) {
            if (playing) {
                player.pause();
            } else {
                player.start();
            }
        }
        showPlaying();
    }

    private boolean isPlaying() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    private void showPlaying() {
        playButton.setImageResource(isPlaying() ? R.drawable.ic_paus_player : R.drawable.ic_play_player);
    }

    private void releasePlayers() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }

    @Override
    protected void onDestroy() {
        // Releases the players even while they are playing, so the audio stops when the screen
        // goes away.
        releasePlayers();
        super.onDestroy();
    }

    private void fill(Spinner spinner, String... items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_view_one, items);
        adapter.setDropDownViewResource(R.layout.spinner_view_second);
        spinner.setAdapter(adapter);
    }

    private void showSaveDialog() {
        // A mix needs at least two tracks. With fewer, a warning shows and no dialog opens.
        if (tracks.size() < 2) {
            MusicUtils.showWarningDialog(this, getString(R.string.minimun_track_error_mix));
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.merge_filesavedialog);
        final EditText filename = dialog.findViewById(R.id.filename);
        final TextView error = dialog.findViewById(R.id.mp3CutnameError);
        final Spinner type = dialog.findViewById(R.id.ringtone_type);
        final Spinner sampleRate = dialog.findViewById(R.id.SampleRateSpinner);
        final Spinner bitrate = dialog.findViewById(R.id.BitrateSpinner);
        fill(type, getString(R.string.type_music), getString(R.string.type_alarm), getString(R.string.type_notification), getString(R.string.type_ringtone));
        // The Hz suffix is stripped when saving, so "44100 Hz" reaches startMix as "44100".
        fill(sampleRate, "8000 Hz", "11025 Hz", "12000 Hz", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz");
        fill(bitrate, "32k", "64k", "96k", "112k", "128k", "192k", "256k", "320k");
        // Index 7 is "44100 Hz" in the sample-rate list and "320k" in the bitrate list, so these
        // defaults change if either list changes order.
        sampleRate.setSelection(7);
        bitrate.setSelection(7);
        // The default name comes from the first track's title with " Mix", through
        // MusicUtils.buildFileName.
        filename.setText(MusicUtils.buildFileName(tracks.get(0).getTitle(), " Mix"));
        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(v -> dialog.dismiss());
        ((Button) dialog.findViewById(R.id.save)).setOnClickListener(v -> {
            // A blank or spaces-only name sets the error text and keeps the dialog open. The
            // trimmed text becomes both the file name and the title tag.
            String name = filename.getText().toString().trim();
            if (name.isEmpty()) {
                error.setText("* " + getString(R.string.required_field));
                filename.requestFocus();
                return;
            }
            dialog.dismiss();
            // type is the spinner index: 0 music, 1 alarm, 2 notification, 3 ringtone, in the
            // order fill received them.
            startMix(name, type.getSelectedItemPosition(), sampleRate.getSelectedItem().toString().replace("Hz", "").trim(),
                    bitrate.getSelectedItem().toString());
        });
        dialog.show();
    }

    /** Builds the mix command in the form of MergeMp3.startMerge, with amix instead of concat. */
    final void startMix(String name, int type, String sampleRate, String bitrate) {
        String outputFile = FileUtils.buildOutputPath(AppConstants.MIX_DIR, name, ".mp3");
        StringBuilder filter = new StringBuilder();
        // Ends as the longest track's duration, which matches duration=longest in the filter.
        // Example: tracks of 120000 and 95000 give 120000.
        long duration = 0;
        CmdModel.Builder builder = new CmdModel.Builder();
        builder.addArg("-y");
        for (int i = 0; i < tracks.size(); i++) {
            builder.addOption("-i", tracks.get(i).getPath());
            // Labels follow the -i order, so three tracks give
            // "[0:a][1:a][2:a]amix=inputs=3:duration=longest[out]".
            filter.append("[").append(i).append(":a]");
            duration = Math.max(duration, tracks.get(i).duration);
        }
        filter.append("amix=inputs=").append(tracks.size()).append(":duration=longest[out]");
        // Each option name is "-" followed by the value that getSecureKey returns for the named
        // key. The filter text built above is the value of this first one.
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_first"), filter.toString());
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_second"), Mp3EditorApplication.getSecureKey("mixer_mapout_cmd"));
        builder.addArg("-" + Mp3EditorApplication.getSecureKey("newvn_tag"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("samplerate_tag"), sampleRate);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("bitrate_tag"), bitrate);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("mixer_third"), Mp3EditorApplication.getSecureKey("mixer_fourth"));
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("merge_presenttype"), "veryfast");
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("map_metatdata"), "-1");
        // The same key is used twice, once with the title and once with the album.
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + name);
        builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "album=" + getString(R.string.app_name));
        builder.addValue(outputFile);
        // All four static fields are set before PerformCommand starts. finish then closes this
        // screen, and its onDestroy releases any preview players.
        PerformCommand.cmdModel = builder.build();
        PerformCommand.filePath = outputFile;
        PerformCommand.saveAsType = type;
        PerformCommand.totalDuration = duration;
        startActivity(new Intent(this, PerformCommand.class));
        finish();
    }
}
