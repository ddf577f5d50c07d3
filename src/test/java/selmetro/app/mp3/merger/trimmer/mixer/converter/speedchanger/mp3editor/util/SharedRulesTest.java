package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidhost.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.Mp3EditorApplication;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.PerformCommand;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.TestMedia;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    /**
     * The Robolectric application; Robolectric builds a new one for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void songQueryReadsTheLibraryIntoSongModels() throws Exception {
        File folder = new File(context.getExternalFilesDir(null), "music");
        folder.mkdirs();
        File tone = new File(folder, "Bell.mp3");
        // ffmpeg must be on the PATH: its lavfi sine source writes a 2-second tone as Bell.mp3,
        // and -y overwrites any file already there; a nonzero exit fails the test at the next
        // line.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=2", tone.getPath()).start();
        assertEquals(0, p.waitFor());
        // An empty file with a non-media extension, which the library scan skips, so exactly one
        // song is expected below.
        new File(folder, "notes.txt").createNewFile();
        // Called only after both files exist, since install scans the folder's files once.
        Host.install(folder);

        ArrayList<SongModel> songs = SongQuery.getAllSongs(context);
        assertEquals(1, songs.size());
        SongModel song = songs.get(0);
        // The tone has no title tag, so the library takes the title from the file name without its
        // extension.
        assertEquals("Bell", song.getTitle());
        assertEquals(tone.getAbsolutePath(), song.getPath());
        // Allows under 100 ms either way of the 2000 ms tone, so a reported 2030 passes and 2100
        // fails.
        assertTrue(Math.abs(song.duration - 2000) < 100);
        assertEquals(song.id, SongQuery.findSongByPath(tone.getAbsolutePath(), context).id);
        // A path not in the library still gives a SongModel rather than null, and its path is
        // empty.
        assertEquals("", SongQuery.findSongByPath("/nowhere.mp3", context).getPath());
    }

    @Test
    public void songModelWrittenAsSerializableIsReadAsParcelable() {
        SongModel song = new SongModel(7, 3, 2, "Title", "Artist", "Album", 61000, 4, "/music/t.mp3");
        // The cast picks putExtra's Serializable overload, so the model is stored as a
        // Serializable even though it is read back below as a Parcelable.
        Intent intent = new Intent().putExtra("songmodel", (Serializable) song);
        Parcel parcel = Parcel.obtain();
        // Writing the extras to a Parcel and reading a new Bundle from it makes the model cross a
        // process boundary, so the test gets a rebuilt model, not the same object.
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // Without SongModel's class loader the read Bundle could not rebuild the model when it is
        // unparcelled.
        read.setClassLoader(SongModel.class.getClassLoader());
        SongModel back = new Intent().putExtras(read).getParcelableExtra("songmodel");
        assertEquals("Title", back.getTitle());
        assertEquals(61000, back.duration);
        assertEquals(3, back.albumId);
        assertEquals(song.key, back.key);
        // A model built with no arguments gives an empty artist rather than null.
        assertEquals("", new SongModel().getArtist());
    }

    @Test
    public void uniquePathNeverReusesAnExistingName() throws Exception {
        String dir = new File(context.getFilesDir(), "out").getPath();
        String first = FileUtils.getUniquePath(dir, "song", ".mp3");
        // createNewFile returning true shows that the first path was free and its folder exists;
        // the file now occupies that path.
        assertTrue(new File(first).createNewFile());
        String second = FileUtils.getUniquePath(dir, "song", ".mp3");
        // With that path taken, a second call must return a different path that is also free.
        assertNotEquals(first, second);
        assertFalse(new File(second).exists());
        // buildOutputPath gives the plain folder/name-plus-extension path, here out/a.wav.
        assertEquals(new File(dir, "a.wav").getPath(), FileUtils.buildOutputPath(dir, "a", ".wav"));
    }

    @Test
    public void seekStepCyclesThroughTheFiveAdjustments() {
        ClickCounter.init(context);
        String[] labels = new String[6];
        int[] steps = new int[6];
        // Counts 0 to 5 cover the five steps and one wrap: count 4 gives 1 min or 60000 ms, and
        // count 5 gives 10 ms again, like count 0, so the cycle restarts after five.
        for (int i = 0; i < 6; i++) {
            ClickCounter.setCount(i);
            labels[i] = MusicUtils.getAdjustmentDuration(context);
            steps[i] = MusicUtils.getSeekStepMs(context);
        }
        assertEquals("10 ms", labels[0]);
        assertEquals("1 min", labels[4]);
        assertEquals("10 ms", labels[5]);
        assertEquals(60000, steps[4]);
        assertEquals(10, steps[5]);
    }

    @Test
    public void ffmpegTimesAreReadAndDurationsLabelledInHundredths() {
        // Installs the host parts without scanning any media.
        Host.install(null);
        String out = FileUtils.buildOutputPath(AppConstants.convertDir, "Half", ".wav");
        new File(out).delete();
        // These static fields are set before the activity is built and runs the command: a lavfi
        // source writing a 2.5-second sine to out.
        PerformCommand.cmdModel = new CmdModel.Builder().addOption("-f", "lavfi").addOption("-i", "sine=duration=2.5").addValue(out).build();
        PerformCommand.filePath = out;
        // The total is set to a little over twice the tone's length, so the run ends part-way:
        // 2500 of 5049 ms.
        PerformCommand.totalDuration = 5049;
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // Idles the looper until PerformCommand starts another activity.
        TestMedia.idleUntil(() -> shadowOf(perform).peekNextStartedActivity() != null);
        // FFmpeg's last time=00:00:02.50 is 2500 ms of the 5049.
        assertEquals("49%", ((TextView) perform.findViewById(R.id.PercentageTextView)).getText().toString());
        // 5049 ms is 5 s and 49 ms; that is 4.9 hundredths, shown as 04, so the hundredths are cut
        // as well.
        assertEquals("00:00:05.04", ((TextView) perform.findViewById(R.id.TotalTextView)).getText().toString());
        // The same 5049 ms with a colon before the hundredths, then with a dot, then with only
        // seconds and hundredths, because formatSeconds drops hours and minutes.
        assertEquals("00:00:05:04", MusicUtils.formatDurationWithCentis(5049L));
        assertEquals("00:00:05.04", MusicUtils.formatDurationDotted(5049L));
        assertEquals("05.04", MusicUtils.formatSeconds(5049L));
    }

    @Test
    public void aPremiumUserGetsNoBanner() {
        // With no premium flag saved, a banner is created.
        assertTrue(AdHelper.createNativeBannerAd(context) != null);
        // commit writes the preference before it returns, so the next call already sees the
        // premium flag.
        Mp3EditorApplication.getPrefs(context).edit().putBoolean("IsPreminumVersion", true).commit();
        assertEquals(null, AdHelper.createNativeBannerAd(context));
    }

    @Test
    public void tileTapsPaceTheInterstitialAndTheLanguageDefaultsToEmpty() {
        ClickCounter.init(context);
        // With no language saved, an empty string comes back, not null.
        assertEquals("", ClickCounter.getSavedLanguage());
        assertFalse(ClickCounter.shouldShowInterstitial());
        // Five taps turn the interstitial on and a sixth turns it off again, so it is due at five
        // taps and not on every tap after that.
        for (int i = 0; i < 5; i++) {
            ClickCounter.increment();
        }
        assertTrue(ClickCounter.shouldShowInterstitial());
        ClickCounter.increment();
        assertFalse(ClickCounter.shouldShowInterstitial());
    }
}
