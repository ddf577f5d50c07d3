/*
 * Drives the merge and mix screens end to end under Robolectric, using three real two-second tones
 * that ffmpeg makes. setUp writes the tones, grants storage access and resolves each file to a
 * SongModel, stored in songs in One, Two, Three order. The tests index that list to check the
 * input order in the built commands. The merge test answers each pick as an activity result, drags
 * and removes rows, then checks the static command, path and duration handed to PerformCommand.
 * The mix tests pick rows, check the two-slot limit and follow the hand-off through PreviewMixing
 * to PerformCommand.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.util.DataSource;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeMixTest {
    /**
     * Refilled for each test by setUp: index 0 is One, 1 is Two and 2 is Three, so songs.get(2 - 2
     * * i) gives Three for i = 0 and One for i = 1.
     */
    private final List<SongModel> songs = new ArrayList<>();

    @Before
    public void setUp() {
        // Each call gives a new folder whose name carries nanoTime, so one test never sees another
        // test's files.
        File folder = TestMedia.folder();
        for (String name : new String[]{"One", "Two", "Three"}) {
            TestMedia.tone(folder, name + ".mp3", 2);
        }
        // Runs after the tones exist and before the lookups below, so the lookups happen on the
        // installed folder.
        Host.install(folder);
        // Both storage permissions are granted on the application before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"One", "Two", "Three"}) {
            songs.add(SongQuery.findSongByPath(new File(folder, name + ".mp3").getAbsolutePath(), RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Reads each row's title text in adapter order. Every position below the count must have a
     * bound view holder, because a null holder would make this throw.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getItemViewCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.SongTitleTextView)).getText().toString());
        }
        return titles;
    }

    /**
     * Converts a view's centre into list coordinates by adding each left and top offset while
     * walking the parents up to list. The view must sit inside list, or the walk leaves the view
     * tree and the cast fails. Example: a 40 by 40 handle at left 10, top 5, in a row at left 0,
     * top 120, gives (20+10+0, 20+5+120) = (30, 145).
     */
    private static float[] centreIn(View view, View list) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        return new float[]{x, y};
    }

    private static void touch(View list, int action, float[] at) {
        TestMedia.touch(list, action, at[0], at[1]);
    }

    @Test
    public void mergePicksReordersRemovesAndJoinsTheTracks() {
        // visible() attaches the window so the rows are laid out with sizes, which the drag
        // coordinates below depend on.
        MergeMp3 merge = Robolectric.buildActivity(MergeMp3.class).setup().visible().get();
        for (SongModel song : songs) {
            merge.findViewById(R.id.AddAudioLayout).performClick();
            // Each Add click must queue exactly one activity for result, and it is answered at
            // once so the next click finds an empty queue.
            ShadowActivity.IntentForResult pick = shadowOf(merge).getNextStartedActivityForResult();
            // The pick carries ACTION 3333. SongSelectorTest shows that this value makes the
            // selector return the tapped song as its result.
            assertEquals(3333, pick.intent.getIntExtra("ACTION", 0));
            shadowOf(merge).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedaudio", (Serializable) song));
        }
        RecyclerView list = merge.findViewById(R.id.AudioContainerRecyclerView);
        assertEquals("[One, Two, Three]", rows(list).toString());

        // Runs pending main-looper work so the rows are laid out before their positions are
        // measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float[] handle = centreIn(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.DragImageView), list);
        float[] target = centreIn(list.findViewHolderForAdapterPosition(2).itemView, list);
        // Presses on the first row's drag handle, moves to the third row's vertical centre with x
        // unchanged, then releases; One should end up last.
        touch(list, MotionEvent.ACTION_DOWN, handle);
        touch(list, MotionEvent.ACTION_MOVE, new float[]{handle[0], target[1]});
        touch(list, MotionEvent.ACTION_UP, new float[]{handle[0], target[1]});
        assertEquals("[Two, Three, One]", rows(list).toString());

        // After the drag the middle row is Three, and clicking its PopupMenu removes it from the
        // list.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.PopupMenu).performClick();
        assertEquals("[Two, One]", rows(list).toString());

        merge.findViewById(R.id.MergeAudioLayout).performClick();
        TestMedia.save("Joined");
        String command = String.join(" ", PerformCommand.cmdModel.getArgs());
        // Inputs follow the row order after the edits: Two (songs index 1) first, then One (index
        // 0).
        assertTrue(command, command.contains("-i " + songs.get(1).getPath() + " -i " + songs.get(0).getPath()));
        assertTrue(command, command.contains("[0:a][1:a]concat=n=2:v=0:a=1[out]"));
        assertEquals(AppConstants.mergeDirectory + "/Joined.mp3", PerformCommand.filePath);
        // Two two-second tones sum to 4000 ms. The 200 ms tolerance allows for encoded lengths
        // that are not exact.
        assertEquals(4000, PerformCommand.totalDuration, 200);
    }

    @Test
    public void mixFillsTwoSlotsAndPreviewMixingHandsTheMixOn() {
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        // The mixer fills its list off the main thread, so the looper is pumped until all three
        // rows show.
        TestMedia.idleUntil(() -> list.getItemViewCount() == 3);
        // The third tap exceeds the two slots. Three and One fill the slots in tap order, and Two
        // is refused with a message.
        for (String title : new String[]{"Three", "One", "Two"}) {
            list.findViewHolderForAdapterPosition(rows(list).indexOf(title)).itemView.findViewById(R.id.SongListLayout).performClick();
        }
        assertEquals("Three", ((TextView) mixer.findViewById(R.id.FirstAudioname)).getText().toString());
        assertEquals("One", ((TextView) mixer.findViewById(R.id.SecondAudioname)).getText().toString());
        assertTrue(TestMedia.message().contains("only two tracks"));

        // Mix now starts PreviewMixing and, as the check below shows, also clears the first slot's
        // name.
        mixer.findViewById(R.id.MixNowImageView).performClick();
        Intent preview = shadowOf(mixer).getNextStartedActivity();
        assertEquals(PreviewMixing.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.hasExtra("MixerList"));
        assertEquals("", ((TextView) mixer.findViewById(R.id.FirstAudioname)).getText().toString());

        PreviewMixing mixing = Robolectric.buildActivity(PreviewMixing.class, preview).setup().get();
        LinearLayout tracks = mixing.findViewById(R.id.MixTracksLayout);
        // One TextView child per mixed track, each in the form "title - mm:ss".
        assertEquals(2, tracks.getChildCount());
        assertEquals("Three - 00:02", ((TextView) tracks.getChildAt(0)).getText().toString());
        assertEquals("One - 00:02", ((TextView) tracks.getChildAt(1)).getText().toString());
        View play = mixing.findViewById(R.id.PlayButton);
        // The first click starts both players and the second stops them. players is read straight
        // off the activity.
        play.performClick();
        assertEquals(2, mixing.players.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(mixing.players.get(i).isPlaying());
            // The player order matches the slot order: i = 0 plays songs[2] (Three) and i = 1
            // plays songs[0] (One).
            assertEquals(DataSource.toDataSource(songs.get(2 - 2 * i).getPath()), shadowOf(mixing.players.get(i)).getDataSource());
        }
        play.performClick();
        assertFalse(mixing.players.get(0).isPlaying() || mixing.players.get(1).isPlaying());
        mixing.findViewById(R.id.MixNowTextView).performClick();
        // An empty name keeps the dialog open and shows the required-field error. The next save,
        // with a valid name, starts PerformCommand.
        TestMedia.save("");
        assertEquals("* required field", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mp3CutnameError)).getText().toString());
        TestMedia.save("Both");
        assertEquals(PerformCommand.class.getName(), shadowOf(mixing).getNextStartedActivity().getComponent().getClassName());
        String command = String.join(" ", PerformCommand.cmdModel.getArgs());
        assertTrue(command, command.contains("-i " + songs.get(2).getPath() + " -i " + songs.get(0).getPath()));
        // The mix uses amix with duration=longest, where the merge test expects concat.
        assertTrue(command, command.contains("[0:a][1:a]amix=inputs=2:duration=longest[out]"));
        assertEquals(AppConstants.MIX_DIR + "/Both.mp3", PerformCommand.filePath);
    }

    @Test
    public void mixSearchShowsOnlyMatchesAndOneTrackIsRefusedEachTime() {
        Mp3Mixer mixer = Robolectric.buildActivity(Mp3Mixer.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.MixSongRecyclerView);
        TestMedia.idleUntil(() -> list.getItemViewCount() == 3);
        EditText search = mixer.findViewById(R.id.SearchEditText);
        // A query that matches nothing empties the list. Clearing the query brings all rows back
        // before the tap.
        search.setText("no such song");
        TestMedia.idle();
        assertEquals(0, list.getItemViewCount());
        search.setText("");
        TestMedia.idle();
        list.findViewHolderForAdapterPosition(rows(list).indexOf("Two")).itemView.findViewById(R.id.SongListLayout).performClick();
        // With only one slot filled, each Mix now press shows the same minimum-track message, and
        // neither press starts an activity.
        for (int press = 0; press < 2; press++) {
            mixer.findViewById(R.id.MixNowImageView).performClick();
            assertEquals(mixer.getString(R.string.minimun_track_error_mix), TestMedia.message());
        }
        assertNull(shadowOf(mixer).getNextStartedActivity());
    }
}
