/*
 * Drives each single-song tool screen under Robolectric, against a real 6-second MP3 tone and a
 * 3-second MP4 clip that setUp writes and registers before every test. Each test opens a tool with
 * the song under the "songmodel" extra, taps its views by id and fills in the save dialog. It then
 * reads what the tool left in PerformCommand's static fields: the FFmpeg argument list, the output
 * path, the save type and the total duration. Other tests cover player release and audio focus on
 * teardown, the split failure path, and the video chooser's permission and search flow.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidhost.Host;
import androidhost.HostMediaScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Media-store entry for Tune.mp3, found by path in setUp; open hands it to every tool, and
     * several assertions compare against its path and duration.
     */
    private SongModel song;
    private File folder;

    @Before
    public void setUp() {
        folder = TestMedia.folder();
        File file = TestMedia.tone(folder, "Tune.mp3", 6);
        TestMedia.video(folder, "Clip.mp4", 3);
        // Host.install runs before the lookup below, so findSongByPath can resolve Tune.mp3.
        Host.install(folder);
        song = SongQuery.findSongByPath(file.getAbsolutePath(), Robolectric.buildActivity(Activity.class).get());
    }

    private <T extends Activity> T open(Class<T> tool) {
        // setup() runs create, start and resume, so the tool has read the song extra and built its
        // views before any click.
        return Robolectric.buildActivity(tool, new Intent().putExtra("songmodel", (Serializable) song)).setup().get();
    }

    private static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /** Taps the step label once after the given count of earlier taps, choosing the step length. */
    private static void stepAfter(Activity tool, int taps) {
        // init comes first and setCount after, so the label tap sees exactly the given number of
        // earlier taps; muteRangeFollowsTheStepButtons shows that a count of 2 gives a 5-second
        // step.
        ClickCounter.init(tool);
        ClickCounter.setCount(taps);
        click(tool, R.id.DurationGapTextView, 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The ring type is chosen on the latest dialog's spinner before TestMedia.save submits the
     * name, so the type can reach PerformCommand.saveAsType.
     */
    private static void save(String name, int type) {
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(type);
        TestMedia.save(name);
    }

    private static String command() {
        // The arguments are joined with spaces so assertions can search for a whole option
        // sequence such as "-af volume=1.2", and the joined string doubles as the failure message.
        return String.join(" ", PerformCommand.cmdModel.getArgs());
    }

    /**
     * A successful save is checked as a hand-off: the next started screen must be PerformCommand,
     * its static fields must carry the job, and the tool must already be finishing.
     */
    private static void assertHandedOn(Activity tool, String path, int type, long duration) {
        assertEquals(PerformCommand.class.getName(), shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        assertEquals(path, PerformCommand.filePath);
        assertEquals(type, PerformCommand.saveAsType);
        assertEquals(duration, PerformCommand.totalDuration);
        assertTrue(tool.isFinishing());
    }

    @Test
    public void speedButtonsSetTheSpeedThatTheCommandAndDurationUse() {
        SpeedChangerActivity speed = open(SpeedChangerActivity.class);
        // Fifty taps on the up arrow take the shown speed to 1.5; the label carries an x suffix,
        // which is stripped before comparing.
        click(speed, R.id.SpeedvalueUpImageView, 50);
        assertEquals("1.5", text(speed, R.id.SpeedValueTextView).replace("x", "").trim());
        click(speed, R.id.ChangeNowTextView, 1);
        // An empty name is refused with an inline error on the dialog instead of starting the job.
        save("", 0);
        assertEquals("Please enter a file name.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        save("Fast", 1);
        assertTrue(command(), command().contains("-i " + song.getPath()));
        // The length shrinks by the speed and is handed on as (long)(duration / 1.5f); for
        // example, a duration of 6000 becomes 4000.
        assertHandedOn(speed, AppConstants.outputDirectory + "/Fast.mp3", 1, (long) (song.duration / 1.5f));
    }

    @Test
    public void speedScalesTheSongsOwnSampleRate() {
        // A 2-second tone is resampled to 48000 Hz, then scanned so that SongQuery can find it.
        File high = TestMedia.run(new File(folder, "High.mp3"), "-f", "lavfi", "-i", "sine=duration=2", "-ar", "48000");
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{high.getPath()}, null, null);
        // The phone's extractor reports the track's own format.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(high.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 48000, 1), new byte[0]);
        song = SongQuery.findSongByPath(high.getPath(), RuntimeEnvironment.getApplication());
        SpeedChangerActivity speed = open(SpeedChangerActivity.class);
        click(speed, R.id.ChangeNowTextView, 1);
        save("High", 0);
        // No speed taps are made; the expected text holds the extractor's 48000 written as a
        // float, 48000.0.
        assertTrue(command(), command().contains("1.048000.0"));
    }

    @Test
    public void volumeStepsGoIntoTheFilter() {
        AudioVolumeActivity volume = open(AudioVolumeActivity.class);
        // Twenty taps take the shown volume to 1.2, and that same value goes into the volume
        // filter.
        click(volume, R.id.VolumevalueUpImageView, 20);
        assertEquals("1.2", text(volume, R.id.VolumeValueTextView));
        click(volume, R.id.ChangeVolumeTextView, 1);
        save("Louder", 2);
        assertTrue(command(), command().contains("-af volume=1.2"));
        // A volume change keeps the length, so the full song duration is handed on; this tool's
        // path is built from OUTPUT_DIR rather than outputDirectory.
        assertHandedOn(volume, AppConstants.OUTPUT_DIR + "/Louder.mp3", 2, song.duration);
    }

    @Test
    public void muteRangeFollowsTheStepButtons() {
        AudioMuteActivity mute = open(AudioMuteActivity.class);
        // Two earlier taps make the step label read 5 sec, so one tap on the start arrow moves the
        // mute start from 0 to 5 seconds, seen as 05.00 in the between() window.
        stepAfter(mute, 2);
        assertEquals("5 sec", text(mute, R.id.DurationGapTextView));
        click(mute, R.id.MuteStartUpImageView, 1);
        click(mute, R.id.MuteAudioTextView, 1);
        save("Quiet", 3);
        assertTrue(command(), command().contains("-af volume=enable='between(t,05.00,"));
        assertHandedOn(mute, AppConstants.outputDirectory + "/Quiet.mp3", 3, song.duration);
    }

    @Test
    public void mutingTheWholeSongIsRefused() {
        AudioMuteActivity mute = open(AudioMuteActivity.class);
        // With no taps the mute range covers the whole song, so the tool shows a warning instead
        // of saving.
        click(mute, R.id.MuteAudioTextView, 1);
        assertEquals(mute.getString(R.string.warning_mute_1), TestMedia.message());
    }

    @Test
    public void backOnAToolOpenedWithoutASongClosesIt() {
        // Each tool is built with no intent extra, so it has no song; it must warn with
        // wrong_warning, and back must finish it.
        for (Class<? extends Activity> tool : Arrays.asList(AudioMuteActivity.class, AudioSplitActivity.class, AudioBitrateActivity.class)) {
            Activity activity = Robolectric.buildActivity(tool).setup().get();
            assertEquals(activity.getString(R.string.wrong_warning), TestMedia.message());
            activity.onBackPressed();
            assertTrue(tool.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void theToolsReleaseTheirPlayersAndGiveBackTheAudioFocus() {
        // Every MediaPlayer the tools create is collected in creation order, so index 0 is the
        // first player and index 1 its replacement.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowAudioManager audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        for (Class<? extends Activity> tool : Arrays.asList(AudioMuteActivity.class, AudioSplitActivity.class, AudioBitrateActivity.class)) {
            players.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(tool, new Intent().putExtra("songmodel", (Serializable) song)).setup();
            // The song played to its end; play starts it again on a new player.
            shadowOf(players.get(0)).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
            // Pressing play after completion must release the old player to END and start a second
            // one that is playing.
            click(controller.get(), R.id.playpausefloating, 1);
            TestMedia.idle();
            assertEquals(tool.getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            assertTrue(players.get(1).isPlaying());
            // The listener from the focus request is kept so the pause tap can be shown to abandon
            // focus with that same listener.
            AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
            click(controller.get(), R.id.playpausefloating, 1);
            assertEquals(listener, audio.getLastAbandonedAudioFocusListener());
            // The system destroys the screen, as on rotation.
            controller.destroy();
            // Destroying the screen must release the replacement player as well.
            assertEquals(tool.getSimpleName(), ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        }
        // VideoToAudioActivity gets its clip through the static mediaItem, which is set here to
        // the 3-second Clip.mp4 before the loop builds that screen.
        AudioFile video = new AudioFile();
        video.path = new File(folder, "Clip.mp4").getPath();
        video.title = video.name = "Clip";
        video.duration = 3000;
        VideoToAudioActivity.mediaItem = video;
        for (Class<? extends Activity> tool : Arrays.asList(AudioVolumeActivity.class, SpeedChangerActivity.class, VideoToAudioActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(tool, new Intent().putExtra("songmodel", (Serializable) song)).setup();
            AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
            // A full pause, stop and destroy must give focus back with the listener from the
            // request.
            controller.pause().stop().destroy();
            assertEquals(tool.getSimpleName(), listener, audio.getLastAbandonedAudioFocusListener());
        }
    }

    @Test
    public void theSplitPointStopsAtTheStart() {
        AudioSplitActivity split = open(AudioSplitActivity.class);
        // After one earlier tap, five down taps try to push the split point below the start, but
        // the shown time stops at zero.
        stepAfter(split, 1);
        click(split, R.id.SplitPointDownImageView, 5);
        assertEquals("00:00:00:00", text(split, R.id.SplitPointDurationTextview));
    }

    @Test
    public void splitRunsAtTheSplitPointAndReportsARefusedCommand() {
        AudioSplitActivity split = open(AudioSplitActivity.class);
        // With the step from two earlier taps, four down taps bring the range bar's right value to
        // 0, and one up tap then sets a split point above the start.
        stepAfter(split, 2);
        click(split, R.id.SplitPointDownImageView, 4);
        assertEquals("0", String.valueOf(((BMPEProgressBar) split.findViewById(R.id.SplitPointProgressSeekbar)).getSelectedRightValue()));
        click(split, R.id.SplitPointUpImageView, 1);
        click(split, R.id.SplitAudioTextView, 1);
        // A loading dialog must be up right after the tap; the test then idles until it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // FFmpeg refuses the command, whose metadata option name is a hidden key: the loading
        // dialog closes with an error, and no part is scanned.
        TestMedia.idleUntil(() -> !loading.isShowing());
        assertEquals(split.getString(R.string.wrong_warning), TestMedia.message());
        assertFalse(HostMediaScanner.scanned.contains(AppConstants.OUTPUT_DIR + "/BESplit Tune_2.mp3"));
    }

    @Test
    public void bitrateReadsTheOriginalFromFfmpegAndLowersIt() {
        AudioBitrateActivity bitrate = open(AudioBitrateActivity.class);
        // The original bitrate arrives only after idling, read from FFmpeg, so the test waits
        // until the label shows kb/s; the tone reports 64 kb/s.
        TestMedia.idleUntil(() -> text(bitrate, R.id.OriginalBitrateTextView).contains("kb/s"));
        assertEquals("64 kb/s", text(bitrate, R.id.OriginalBitrateTextView).trim());
        click(bitrate, R.id.ChangeBitrateTextView, 1);
        save("Small", 0);
        // With no change made, the command carries 64k and the output goes to BITRATE_DIR.
        assertTrue(command(), command().contains("64k"));
        assertHandedOn(bitrate, AppConstants.BITRATE_DIR + "/Small.mp3", 0, song.duration);
    }

    @Test
    public void videoToAudioExtractsTheChosenFormat() {
        File video = new File(folder, "Clip.mp4");
        // Storage permissions are granted up front so the chooser lists videos at once; the last
        // test grants them through the permission answer instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = chooser.findViewById(R.id.VideoRecyclerView);
        // The list fills only after idling; Clip.mp4 is the only video, and tapping its row sets
        // the static mediaItem and starts the next screen.
        TestMedia.idleUntil(() -> list.getItemViewCount() > 0);
        assertEquals(1, list.getItemViewCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.SongListLayout).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        AudioFile item = VideoToAudioActivity.mediaItem;
        assertEquals(video.getAbsolutePath(), item.path);

        VideoToAudioActivity extract = Robolectric.buildActivity(VideoToAudioActivity.class, next).setup().get();
        ((RadioButton) extract.findViewById(R.id.WavRadioButton)).setChecked(true);
        assertTrue(!((RadioButton) extract.findViewById(R.id.AACRadioButton)).isChecked());
        click(extract, R.id.ExtractNowTextView, 1);
        save("Sound", 0);
        // The WAV choice selects 16-bit little-endian PCM, cut from 0 for the item's duration of
        // 3000, written as 00:00:03.00.
        assertTrue(command(), command().contains("-acodec pcm_s16le -ss 00:00:00.00 -t 00:00:03.00"));
        // The file extension follows the chosen format, and the duration handed on is the item's
        // own.
        assertHandedOn(extract, AppConstants.VIDEO_TO_AUDIO_PATH + "/Sound.wav", 0, item.duration);
    }

    @Test
    public void theVideoListLoadsOnceAccessIsGrantedAndSearchShowsOnlyMatches() {
        ChooseVideoActivity chooser = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        // Here the load starts only after the permission prompt is answered with a grant.
        Host.answerPermissions(chooser, true);
        androidx.recyclerview.widget.RecyclerView list = chooser.findViewById(R.id.VideoRecyclerView);
        TestMedia.idleUntil(() -> list.getItemViewCount() > 0);
        assertEquals(1, list.getItemViewCount());
        ((EditText) chooser.findViewById(R.id.SearchEditText)).setText("no such video");
        TestMedia.idle();
        assertEquals(0, list.getItemViewCount());
    }
}
