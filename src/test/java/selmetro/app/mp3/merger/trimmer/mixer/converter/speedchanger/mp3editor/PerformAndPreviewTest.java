/*
 * Tests PerformCommand, which takes its job from static fields (cmdModel, filePath, saveAsType,
 * totalDuration) that each test sets before building the activity. It also tests
 * SongPreviewActivity, which receives a SongModel and a save type as extras. setUp writes a
 * four-second WAV tone into a fresh folder. The success test waits for the preview to start and
 * checks the scanned output it carries, and the failure test covers both a command that fails
 * while running and a null command. The preview tests cover playback, sharing, and setting a
 * ringtone or alarm with and without write-settings access.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidhost.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerformAndPreviewTest {
    private File folder;

    @Before
    public void setUp() {
        folder = TestMedia.folder();
        TestMedia.tone(folder, "Source.wav", 4);
        Host.install(folder);
    }

    @Test
    public void performCommandRunsFfmpegShowsProgressAndOpensThePreviewOfTheScannedOutput() {
        // out is both the command's last value and filePath, so the song the preview receives must
        // carry this exact path.
        String out = FileUtils.buildOutputPath(AppConstants.convertDir, "Result", ".mp3");
        PerformCommand.cmdModel = new CmdModel.Builder().addOption("-i", new File(folder, "Source.wav").getPath()).addValue(out).build();
        PerformCommand.filePath = out;
        // Save type 2 must come back as the saveastype extra on the preview intent.
        PerformCommand.saveAsType = 2;
        // Matches the four-second source. The progress text is later checked to read 100% once the
        // command is done.
        PerformCommand.totalDuration = 4000;
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // ffmpeg works off the main thread, so the looper is pumped until an activity start is
        // queued. peek leaves the intent in place for getNextStartedActivity below.
        TestMedia.idleUntil(() -> shadowOf(perform).peekNextStartedActivity() != null);
        Intent preview = shadowOf(perform).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("saveastype", -1));
        SongModel song = (SongModel) preview.getSerializableExtra("songmodel");
        assertEquals(out, song.getPath());
        // The duration comes from the scanned output and must be within 100 ms of four seconds.
        assertEquals(4000, song.duration, 100);
        assertEquals("100%", ((TextView) perform.findViewById(R.id.PercentageTextView)).getText().toString());
        assertTrue(perform.isFinishing());
    }

    @Test
    public void aFailedCommandIsReportedAndOpensNoPreview() {
        String out = FileUtils.buildOutputPath(AppConstants.convertDir, "Nothing", ".mp3");
        // None.wav was never written, so ffmpeg fails on the missing input.
        PerformCommand.cmdModel = new CmdModel.Builder().addOption("-i", new File(folder, "None.wav").getPath()).addValue(out).build();
        PerformCommand.filePath = out;
        PerformCommand.totalDuration = 4000;
        PerformCommand perform = Robolectric.buildActivity(PerformCommand.class).setup().get();
        // Waits for the activity to finish on its own after the failure, then checks the toast and
        // that nothing was started.
        TestMedia.idleUntil(perform::isFinishing);
        assertEquals(perform.getString(R.string.wrong_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(perform).getNextStartedActivity());
        // A command that cannot even start.
        PerformCommand.cmdModel = null;
        // With cmdModel null the activity must still finish, and it must start no preview.
        PerformCommand again = Robolectric.buildActivity(PerformCommand.class).setup().get();
        TestMedia.idleUntil(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Builds a preview from the same two extras PerformCommand sends, songmodel and saveastype.
     */
    private SongPreviewActivity preview(SongModel song, int saveType) {
        return Robolectric.buildActivity(SongPreviewActivity.class,
                new Intent().putExtra("songmodel", (Serializable) song).putExtra("saveastype", saveType)).setup().get();
    }

    @Test
    public void previewPlaysPausesSharesAndFlagsTheSavedType() {
        // The bare Activity is built but never set up; it serves only as the Context for the
        // lookup.
        SongModel song = SongQuery.findSongByPath(new File(folder, "Source.wav").getAbsolutePath(), Robolectric.buildActivity(android.app.Activity.class).get());
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the preview's player can be inspected
        // after back is pressed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Save type 3 must flag the song's media row as a ringtone, which the query by id checks
        // next.
        SongPreviewActivity preview = preview(song, 3);
        try (android.database.Cursor row = preview.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_ringtone"}, "_id = " + song.id, null, null)) {
            row.moveToFirst();
            assertEquals(1, row.getInt(0));
        }
        android.widget.ImageView play = preview.findViewById(R.id.PlayButton);
        play.performClick();
        // getCreatedFromResId shows which drawable the button holds: the pause icon while playing,
        // the play icon after the second click.
        assertEquals(R.drawable.ic_paus_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_play_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        preview.findViewById(R.id.ShareMp3TextView).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // Sharing goes through a chooser. The real share intent is its EXTRA_INTENT, and its
        // stream must be a content URI that the resolver can query.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertNotNull(preview.getContentResolver().query(stream, null, null, null, null));
        preview.onBackPressed();
        // Back must release the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void settingARingtoneNeedsWriteSettingsAccess() {
        SongModel song = SongQuery.findSongByPath(new File(folder, "Source.wav").getAbsolutePath(), Robolectric.buildActivity(android.app.Activity.class).get());
        // With write-settings access refused, the ringtone action shows a dialog, and its positive
        // button opens the manage-write-settings screen.
        Host.allowWriteSettings(false);
        SongPreviewActivity preview = preview(song, 0);
        preview.findViewById(R.id.SetasRingtoneTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Allow changing system settings"));
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(preview).getNextStartedActivity().getAction());

        // Once access is allowed, the alarm dialog names the song by title (Source). Confirming
        // makes this file's row the default alarm with is_alarm set to 1 and closes the dialog.
        Host.allowWriteSettings(true);
        preview.findViewById(R.id.AlarmTextView).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Source as alarm?"));
        dialog.findViewById(android.R.id.button1).performClick();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(preview, RingtoneManager.TYPE_ALARM);
        try (android.database.Cursor row = preview.getContentResolver().query(alarm, new String[]{"_data", "is_alarm"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(song.getPath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
        assertFalse(dialog.isShowing());
    }
}
