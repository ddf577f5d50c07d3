/*
 * Tests SongSelector, the library list whose ACTION extra decides which tool a tapped song goes
 * to. setUp makes three files: Alpha.mp3, track2.mp3 tagged with title Beats and artist Drummer,
 * and a one-second Chord.wav. open builds the selector for one action and waits for its rows,
 * while titles and tap read and click rows by title. The tests cover search, routing per action,
 * the file-picker path, the convert and reverse save dialogs that hand a command to
 * PerformCommand, and long artist ids with deletion.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidhost.Host;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongSelectorTest {
    private File folder;

    @Before
    public void setUp() {
        folder = TestMedia.folder();
        TestMedia.tone(folder, "Alpha.mp3", 2);
        // The title and artist come from metadata tags, so the list shows Beats by Drummer instead
        // of the file name track2.
        TestMedia.run(new File(folder, "track2.mp3"), "-f", "lavfi", "-i", "sine=duration=3", "-metadata", "title=Beats", "-metadata", "artist=Drummer");
        TestMedia.tone(folder, "Chord.wav", 1);
        Host.install(folder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Rows are filled off the main thread, so this waits until at least one shows before returning
     * the selector.
     */
    static SongSelector open(int action) {
        SongSelector selector = Robolectric.buildActivity(SongSelector.class, new Intent().putExtra("ACTION", action)).setup().get();
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        TestMedia.idleUntil(() -> list.getItemViewCount() > 0);
        return selector;
    }

    static List<String> titles(SongSelector selector) {
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemViewCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.SongTitleTextView)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the row by title. A missing title gives -1, findViewHolderForAdapterPosition then
     * returns null, and the click throws.
     */
    static void tap(SongSelector selector, String title) {
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        list.findViewHolderForAdapterPosition(titles(selector).indexOf(title)).itemView.findViewById(R.id.SongListLayout).performClick();
    }

    @Test
    public void listsTheLibraryAndSearchFiltersIt() {
        SongSelector selector = open(111);
        assertEquals("[Alpha, Beats, Chord]", titles(selector).toString());
        RecyclerView list = selector.findViewById(R.id.SongRecyclerView);
        // The subtitle reads "mm:ss - artist"; Alpha has no artist tag, so it shows <unknown>.
        assertEquals("00:03 - Drummer", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.SongSubTitleTextView)).getText().toString());
        assertEquals("00:02 - <unknown>", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.SongSubTitleTextView)).getText().toString());
        ((EditText) selector.findViewById(R.id.SearchEditText)).setText("EAT");
        assertEquals("[Beats]", titles(selector).toString());
        ((EditText) selector.findViewById(R.id.SearchEditText)).setText("");
        assertEquals(3, titles(selector).size());
    }

    @Test
    public void aTapRoutesToTheToolOfTheAction() {
        // actions[i] pairs with tools[i]. The started component's short class name, minus its
        // leading dot, must equal the tool name.
        int[] actions = {111, 4444, 5554, 1010, 7777, 999};
        String[] tools = {"Mp3Trimmer", "SpeedChangerActivity", "AudioMuteActivity", "AudioVolumeActivity", "AudioSplitActivity", "AudioBitrateActivity"};
        for (int i = 0; i < actions.length; i++) {
            SongSelector selector = open(actions[i]);
            tap(selector, "Alpha");
            Intent started = shadowOf(selector).getNextStartedActivity();
            assertEquals(tools[i], started.getComponent().getShortClassName().substring(1));
            // Action 111 passes the path as the "key" string extra, while the other actions pass a
            // parcelable SongModel.
            String path = actions[i] == 111 ? started.getStringExtra("key") : ((SongModel) started.getParcelableExtra("songmodel")).getPath();
            assertEquals(new File(folder, "Alpha.mp3").getAbsolutePath(), path);
        }
        SongSelector bitrate = open(999);
        // Chord is a WAV file, so the bitrate action refuses it with a message and starts nothing.
        tap(bitrate, "Chord");
        assertEquals(null, shadowOf(bitrate).getNextStartedActivity());
        assertTrue(TestMedia.message().contains("Only MP3 and M4A"));

        // Action 3333 does not start a tool; it returns the tapped song as the selector's result.
        SongSelector merge = open(3333);
        tap(merge, "Beats");
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        assertEquals("Beats", ((SongModel) shadowOf(merge).getResultIntent().getSerializableExtra("selectedaudio")).getTitle());
    }

    @Test
    public void theBrowseButtonPicksAFileThroughTheFilePicker() {
        SongSelector selector = open(4444);
        // This button starts SoundPickerActivity for result with request code 978. The returned
        // result_file_path is resolved to a song and routed like a tap.
        selector.findViewById(R.id.AppSettingImageView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(978, picker.requestCode);
        assertEquals(SoundPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(selector).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", new File(folder, "track2.mp3").getAbsolutePath()));
        Intent started = shadowOf(selector).getNextStartedActivity();
        assertEquals("Beats", ((SongModel) started.getParcelableExtra("songmodel")).getTitle());
    }

    @Test
    public void convertAndReverseDialogsNeedANameAndHandTheCommandOn() {
        SongSelector convert = open(6666);
        tap(convert, "Alpha");
        // A name of only a space gets the enter-a-name message for convert, while reverse answers
        // an empty name with "* required field".
        TestMedia.save(" ");
        assertEquals("Please enter a file name.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        TestMedia.save("Loud");
        assertEquals(PerformCommand.class.getName(), shadowOf(convert).getNextStartedActivity().getComponent().getClassName());
        String command = String.join(" ", PerformCommand.cmdModel.getArgs());
        assertTrue(command, command.contains("-i " + new File(folder, "Alpha.mp3").getAbsolutePath()));
        // Convert writes into a Convert directory and leaves the save type at 0.
        assertTrue(PerformCommand.filePath, PerformCommand.filePath.endsWith("/Convert/Loud.mp3"));
        assertEquals(0, PerformCommand.saveAsType);

        SongSelector reverse = open(8888);
        tap(reverse, "Beats");
        TestMedia.save("");
        assertEquals("* required field", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        ((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_type)).setSelection(3);
        TestMedia.save("Back");
        assertNotNull(shadowOf(reverse).getNextStartedActivity());
        assertTrue(String.join(" ", PerformCommand.cmdModel.getArgs()).contains("-af areverse"));
        assertTrue(PerformCommand.filePath.endsWith("/Reverse/Back.mp3"));
        assertEquals(3, PerformCommand.saveAsType);
        // Beats is a three-second tone, so the expected total is 3000 ms, give or take 100.
        assertEquals(3000, PerformCommand.totalDuration, 100);
    }

    @Test
    public void songsKeepLongArtistIdsAndEverySelectedSongIsDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        // 5000000000 is beyond the int range, so the assertions show the artist id is kept as a
        // long. The null selection updates every row.
        values.put(MediaStore.Audio.Media.ARTIST_ID, 5000000000L);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, null, null);
        File alpha = new File(folder, "Alpha.mp3");
        File chord = new File(folder, "Chord.wav");
        SongModel first = SongQuery.findSongByPath(alpha.getAbsolutePath(), context);
        assertEquals(5000000000L, first.artistId);
        assertEquals(5000000000L, SongQuery.getAllSongs(context).get(0).artistId);
        // Both ids are deleted in one call, so both files are gone and only track2 remains in the
        // library.
        MusicUtils.deleteAudioFiles(context, new long[]{first.id, SongQuery.findSongByPath(chord.getAbsolutePath(), context).id});
        assertFalse(alpha.exists() || chord.exists());
        assertEquals(1, SongQuery.getAllSongs(context).size());
    }
}
