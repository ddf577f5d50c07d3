/*
 * Tests SoundFile parsing and cutting, and WaveformView's time conversions, on files the host
 * ffmpeg writes into a temporary folder for each test. make() builds the ffmpeg command from a
 * fixed 10-second 440 Hz sine source, then any codec options, then the output path. seconds()
 * turns a parsed file's frame count back into a length, so it can be compared with the real
 * duration.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidhost.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.WaveformView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File make(String name, String... codec) throws Exception {
        File out = new File(temp.getRoot(), name);
        // The 8 fixed arguments come first, the codec options after them, and the output path goes
        // last as ffmpeg expects.
        String[] command = new String[8 + codec.length];
        System.arraycopy(new String[]{"ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=10"}, 0, command, 0, 8);
        System.arraycopy(codec, 0, command, 8, codec.length);
        String[] full = java.util.Arrays.copyOf(command, command.length + 1);
        full[command.length] = out.getPath();
        assertEquals(0, new ProcessBuilder(full).start().waitFor());
        return out;
    }

    private static double seconds(SoundFile file) {
        // For example, 100 frames of 1152 samples at 22050 Hz give about 5.22 seconds.
        return file.getNumFrames() * (double) file.getSamplesPerFrame() / file.getSampleRate();
    }

    @Test
    public void mp3FramesMatchTheFileAndAMiddleCutReadsBack() throws Exception {
        File mp3 = make("tone.mp3", "-ar", "44100");
        // A listener that always returns true lets parsing run to the end.
        SoundFile sound = SoundFile.create(mp3.getPath(), f -> true);
        assertEquals("MP3", sound.getFiletype());
        assertEquals(44100, sound.getSampleRate());
        assertEquals(Host.durationMs(mp3.getPath()) / 1000.0, seconds(sound), 0.1);

        File cut = new File(temp.getRoot(), "cut.mp3");
        // With 1152-sample frames at 44100 Hz, start = (int)(88200 / 1152.0) = 76 and count =
        // (int)(132300 / 1152.0) = 114, about 2.98 seconds and so within 0.1 of 3; reading the cut
        // back gives exactly 114 frames.
        int start = (int) (2 * 44100 / 1152.0), count = (int) (3 * 44100 / 1152.0);
        sound.writeFile(cut, start, count);
        assertEquals(3.0, Host.durationMs(cut.getPath()) / 1000.0, 0.1);
        assertEquals(count, SoundFile.create(cut.getPath(), f -> true).getNumFrames());
    }

    @Test
    public void jointStereoFrameGainsFollowTheLoudness() throws Exception {
        File mp3 = new File(temp.getRoot(), "swell.mp3");
        // Both channels carry a 440 Hz tone under a sin(πt/6) envelope over 6 seconds, peaking at
        // 3, so frame gains must rise through the first half and fall through the second.
        String tone = "sin(2*PI*440*t)*sin(PI*t/6)";
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=" + tone + "|" + tone + ":s=44100:d=6", mp3.getPath()).start().waitFor());
        int[] gains = SoundFile.create(mp3.getPath(), f -> true).getFrameGains();
        int n = gains.length;
        assertTrue(gains[n / 10] < gains[n / 4]);
        assertTrue(gains[n / 4] < gains[n / 2]);
        assertTrue(gains[n / 2] > gains[3 * n / 4]);
        assertTrue(gains[3 * n / 4] > gains[9 * n / 10]);
    }

    @Test
    public void wavCutKeepsTheFormat() throws Exception {
        File wav = make("tone.wav", "-ar", "22050", "-ac", "1");
        // A null listener is accepted here.
        SoundFile sound = SoundFile.create(wav.getPath(), null);
        assertEquals("WAV", sound.getFiletype());
        assertEquals(10.0, seconds(sound), 0.06);
        File cut = new File(temp.getRoot(), "cut.wav");
        sound.writeFile(cut, 10, 100);
        // The cut of 100 frames from frame 10 lasts 100 × 1152 / 22050 ≈ 5.22 seconds, so WAV
        // frames are also counted in 1152-sample units.
        assertEquals(100 * 1152 / 22050.0, Host.durationMs(cut.getPath()) / 1000.0, 0.01);
    }

    @Test
    public void cancelStopsEarlyAndOtherNamesAreRefused() throws Exception {
        File mp3 = make("long.mp3");
        SoundFile full = SoundFile.create(mp3.getPath(), f -> true);
        final int[] reports = {0};
        // The listener returns false on its third call; create then stops and returns the partly
        // read file, and the listener has been called exactly three times.
        SoundFile cancelled = SoundFile.create(mp3.getPath(), f -> ++reports[0] < 3);
        assertNotNull(cancelled);
        assertTrue(cancelled.getNumFrames() < full.getNumFrames() / 2);
        assertEquals(3, reports[0]);

        // Unsupported and missing extensions give null; neither file exists, so the name alone
        // decides.
        assertNull(SoundFile.create(new File(temp.getRoot(), "song.ogg").getPath(), null));
        assertNull(SoundFile.create(new File(temp.getRoot(), "noextension").getPath(), null));
        // 4096 zero bytes under an .mp3 name must fail with IOException rather than return null.
        File broken = new File(temp.getRoot(), "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[4096]);
        }
        try {
            SoundFile.create(broken.getPath(), null);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void waveformConversionsFollowTheSoundFilesTiming() throws Exception {
        SoundFile sound = SoundFile.create(make("w.mp3", "-ar", "44100").getPath(), f -> true);
        WaveformView waveform = new WaveformView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        waveform.setSoundFile(sound);
        assertTrue(waveform.initialized);
        double frameSeconds = 1152 / 44100.0;
        // The conversions must invert each other: all frames to seconds and back, 4 seconds to
        // pixels and back within 30 ms, and maxPos equal to the full length in pixels within one
        // pixel.
        assertEquals(sound.getNumFrames(), waveform.secondsToFrames(sound.getNumFrames() * frameSeconds));
        int px = waveform.secondsToPixels(4.0);
        assertEquals(4000, waveform.pixelsToMillisecs(px), 30);
        assertEquals(px, waveform.millisecsToPixels(4000));
        assertEquals(waveform.maxPos(), waveform.secondsToPixels(sound.getNumFrames() * frameSeconds), 1);

        // Zooming in with a 4–8 second selection must keep it at the same times.
        waveform.selectionStart = px;
        waveform.selectionEnd = 2 * px;
        waveform.zoomIn();
        assertEquals(4.0, waveform.pixelsToSeconds(waveform.getStart()), 0.05);
        assertEquals(8.0, waveform.pixelsToSeconds(waveform.getEnd()), 0.05);
        // Ten zoom-outs bottom out at level 0, and the start stays near 4 seconds.
        for (int i = 0; i < 10; i++) {
            waveform.zoomOut();
        }
        assertEquals(0, waveform.getZoomLevel());
        assertEquals(4.0, waveform.pixelsToSeconds(waveform.getStart()), 0.2);
    }
}
