package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidhost.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.Mp3EditorApplication;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void songQueryReadsTheLibraryIntoSongModels() throws Exception {
        File folder = new File(context.getExternalFilesDir(null), "music");
        folder.mkdirs();
        File tone = new File(folder, "Bell.mp3");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=2", tone.getPath()).start();
        assertEquals(0, p.waitFor());
        new File(folder, "notes.txt").createNewFile();
        Host.install(folder);

        ArrayList<SongModel> songs = SongQuery.getAllSongs(context);
        assertEquals(1, songs.size());
        SongModel song = songs.get(0);
        assertEquals("Bell", song.getTitle());
        assertEquals(tone.getAbsolutePath(), song.getPath());
        assertTrue(Math.abs(song.duration - 2000) < 100);
        assertEquals(song.id, SongQuery.findSongByPath(tone.getAbsolutePath(), context).id);
        assertEquals("", SongQuery.findSongByPath("/nowhere.mp3", context).getPath());
    }

    @Test
    public void songModelWrittenAsSerializableIsReadAsParcelable() {
        SongModel song = new SongModel(7, 3, 2, "Title", "Artist", "Album", 61000, 4, "/music/t.mp3");
        Intent intent = new Intent().putExtra("songmodel", (Serializable) song);
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        read.setClassLoader(SongModel.class.getClassLoader());
        SongModel back = new Intent().putExtras(read).getParcelableExtra("songmodel");
        assertEquals("Title", back.getTitle());
        assertEquals(61000, back.duration);
        assertEquals(3, back.albumId);
        assertEquals(song.key, back.key);
        assertEquals("", new SongModel().getArtist());
    }

    @Test
    public void uniquePathNeverReusesAnExistingName() throws Exception {
        String dir = new File(context.getFilesDir(), "out").getPath();
        String first = FileUtils.getUniquePath(dir, "song", ".mp3");
        assertTrue(new File(first).createNewFile());
        String second = FileUtils.getUniquePath(dir, "song", ".mp3");
        assertNotEquals(first, second);
        assertFalse(new File(second).exists());
        assertEquals(new File(dir, "a.wav").getPath(), FileUtils.buildOutputPath(dir, "a", ".wav"));
    }

    @Test
    public void seekStepCyclesThroughTheFiveAdjustments() {
        ClickCounter.init(context);
        String[] labels = new String[6];
        int[] steps = new int[6];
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
    public void ffmpegTimeStringsCarryHundredthsWithTwoDigits() {
        assertEquals("01:02:03.45", MusicUtils.formatDurationDotted(3723450L));
        assertEquals("75.43", MusicUtils.formatSeconds(75430L));
        assertEquals("00:00:03.05", MusicUtils.formatDurationDotted(3050L));
    }

    @Test
    public void aPremiumUserGetsNoBanner() {
        assertTrue(AdHelper.createNativeBannerAd(context) != null);
        Mp3EditorApplication.getPrefs(context).edit().putBoolean("IsPreminumVersion", true).commit();
        assertEquals(null, AdHelper.createNativeBannerAd(context));
    }

    @Test
    public void tileTapsPaceTheInterstitialAndTheLanguageDefaultsToEmpty() {
        ClickCounter.init(context);
        assertEquals("", ClickCounter.getSavedLanguage());
        assertFalse(ClickCounter.shouldShowInterstitial());
        for (int i = 0; i < 5; i++) {
            ClickCounter.increment();
        }
        assertTrue(ClickCounter.shouldShowInterstitial());
        ClickCounter.increment();
        assertFalse(ClickCounter.shouldShowInterstitial());
    }
}
