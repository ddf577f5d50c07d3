/*
 * Exercises the Mp3Trimmer screen on a real 20-second MP3: waveform loading, marker drags, saving
 * a plain or faded cut, file-name handling, a failed write and teardown. start() waits for the
 * load that finishes after setup before any test touches the screen. Outcomes are read from the
 * SongPreviewActivity or PerformCommand intent that was started, and from PerformCommand's static
 * fields.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidhost.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {
    /**
     * A 20-second tone written to the shared test folder in setUp; the trimmer opens it through
     * the absolute path in the "key" extra.
     */
    private File song;

    @Before
    public void setUp() {
        File folder = TestMedia.folder();
        song = TestMedia.tone(folder, "Long.mp3", 20);
        Host.install(folder);
    }

    private Mp3Trimmer open() {
        return start().get();
    }

    private ActivityController<Mp3Trimmer> start() {
        // visible() attaches the window so marker touches reach the views.
        ActivityController<Mp3Trimmer> controller = Robolectric.buildActivity(Mp3Trimmer.class, new Intent().putExtra("key", song.getAbsolutePath())).setup().visible();
        Mp3Trimmer trimmer = controller.get();
        // Both the waveform length and the player are set only after setup returns, so the test
        // idles until both exist.
        TestMedia.idleUntil(() -> trimmer.maxPos > 0 && trimmer.mediaPlayer != null);
        return controller;
    }

    /**
     * A drag is a down, a move and an up along x, all at y = 5; the up event lands where the move
     * ended.
     */
    private static void drag(View view, float from, float to) {
        TestMedia.touch(view, MotionEvent.ACTION_DOWN, from, 5);
        TestMedia.touch(view, MotionEvent.ACTION_MOVE, to, 5);
        TestMedia.touch(view, MotionEvent.ACTION_UP, to, 5);
    }

    @Test
    public void loadsTheWaveformMovesMarkersAndSavesAShorterCut() {
        Mp3Trimmer trimmer = open();
        // The waveform spans all 20 seconds, and the first selection runs from 0 to 15 seconds.
        assertEquals(20.0, trimmer.waveform.pixelsToSeconds(trimmer.maxPos), 0.1);
        assertEquals(0, trimmer.startPos);
        assertEquals(15.0, trimmer.waveform.pixelsToSeconds(trimmer.endPos), 0.05);

        int fiveSeconds = trimmer.waveform.secondsToPixels(5);
        // Pulling the end marker left by five seconds' worth of pixels moves it from 15 to 10
        // seconds.
        drag(trimmer.findViewById(R.id.endmarker), 400, 400 - fiveSeconds);
        assertEquals(10.0, trimmer.waveform.pixelsToSeconds(trimmer.endPos), 0.05);
        // Moving the start marker right by two seconds carries the end with it, so 0–10 becomes
        // 2–12 and the length stays at 10 seconds.
        drag(trimmer.findViewById(R.id.startmarker), 10, 10 + trimmer.waveform.secondsToPixels(2));
        assertEquals(2.0, trimmer.waveform.pixelsToSeconds(trimmer.startPos), 0.05);
        assertEquals(12.0, trimmer.waveform.pixelsToSeconds(trimmer.endPos), 0.05);

        trimmer.findViewById(R.id.CutAudioNowLayout).performClick();
        TestMedia.save("Short one");
        TestMedia.idleUntil(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        Intent preview = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        SongModel cut = (SongModel) preview.getSerializableExtra("songmodel");
        // Spaces are removed from the typed name, so "Short one" is saved as Shortone.mp3, and the
        // file lasts the selection's 10 seconds.
        assertEquals(AppConstants.musicDir + "/Shortone.mp3", cut.getPath());
        assertEquals(10.0, Host.durationMs(cut.getPath()) / 1000.0, 0.15);
        // The cut must also be findable in the media store under the same id the preview was
        // given.
        assertEquals(cut.id, SongQuery.findSongByPath(cut.getPath(), trimmer).id);
    }

    @Test
    public void aFadedCutHandsItsFadeCommandToPerformCommand() {
        Mp3Trimmer trimmer = open();
        ((CheckBox) trimmer.findViewById(R.id.FadeInFadeOutCheckBox)).setChecked(true);
        trimmer.findViewById(R.id.CutAudioNowLayout).performClick();
        TestMedia.save("Faded");
        TestMedia.idleUntil(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        assertEquals(PerformCommand.class.getName(), shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());
        String command = String.join(" ", PerformCommand.cmdModel.getArgs());
        // With fade on, the default 0–15 selection gets a 3-second fade-in from 0 and a 3-second
        // fade-out starting at 12, that is 15 − 3.
        assertTrue(command, command.contains("-af afade=t=in:ss=0:d=3,afade=t=out:st=12:d=3"));
        // The faded job reads the plain cut from ringtoneDir and writes its result to musicDir.
        assertTrue(command.contains("-i " + AppConstants.ringtoneDir + "/Faded.mp3"));
        assertEquals(AppConstants.musicDir + "/Faded.mp3", PerformCommand.filePath);
        assertEquals(15000, PerformCommand.totalDuration, 1000);
    }

    @Test
    public void aTakenNameGetsANumberAndANameOfSymbolsIsRefused() {
        File taken = TestMedia.tone(new File(AppConstants.musicDir), "Again.mp3", 1);
        long size = taken.length();
        Mp3Trimmer trimmer = open();
        trimmer.findViewById(R.id.CutAudioNowLayout).performClick();
        TestMedia.save("Again");
        TestMedia.idleUntil(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        SongModel cut = (SongModel) shadowOf(trimmer).getNextStartedActivity().getSerializableExtra("songmodel");
        // The existing Again.mp3 keeps its size, and the cut is saved as Again_1.mp3.
        assertEquals(AppConstants.musicDir + "/Again_1.mp3", cut.getPath());
        assertEquals(size, taken.length());

        Mp3Trimmer symbols = open();
        symbols.findViewById(R.id.CutAudioNowLayout).performClick();
        // A name made only of symbols leaves nothing usable, so the save is refused and no bare
        // .mp3 file appears.
        TestMedia.save("#?!");
        TestMedia.idle();
        assertEquals(symbols.getString(R.string.no_unique_filename), TestMedia.message());
        assertTrue(!new File(AppConstants.musicDir, ".mp3").exists());
    }

    @Test
    public void aFailedWriteIsShownAndClosingReleasesThePlayerAndStopsTheTicker() {
        ActivityController<Mp3Trimmer> controller = start();
        Mp3Trimmer trimmer = controller.get();
        // The cut goes below a file, where no folder can be made.
        trimmer.outputPath = new File(song, "cut.mp3").getPath();
        // The cut thread runs on the test thread, so its failure is complete before idling lets
        // the error message show.
        new CutThread(trimmer, 0, 10, "cut", 1).run();
        TestMedia.idle();
        assertEquals(trimmer.getString(R.string.write_error), TestMedia.message());

        MediaPlayer player = trimmer.mediaPlayer;
        controller.pause().stop().destroy();
        // Destroying the screen must release the player to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // After a further second of main-looper time nothing is left scheduled, so the periodic
        // update does not outlive the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
