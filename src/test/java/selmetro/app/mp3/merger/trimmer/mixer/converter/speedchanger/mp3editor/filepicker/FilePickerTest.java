/*
 * Drives FilePicker and SoundPickerActivity over real files in the emulated external storage.
 * rows() and tap() read and click the RecyclerView held by the fragment in R.id.container, idling
 * the main looper first so list changes and navigation have run. One test walks into a folder,
 * back out, and picks a file. The other opens a volume outside the start folder and checks that
 * back then closes the picker.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.SoundPickerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    private static List<String> rows(SoundPickerActivity picker) {
        // Idling first lets a pending reload bind its rows; only rows that have been laid out have
        // view holders to read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) picker.getFragmentManager().findFragmentById(R.id.container).getView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getItemViewCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.folder_title)).getText().toString());
        }
        return names;
    }

    private static void tap(SoundPickerActivity picker, String name) {
        RecyclerView list = (RecyclerView) picker.getFragmentManager().findFragmentById(R.id.container).getView();
        list.findViewHolderForAdapterPosition(rows(picker).indexOf(name)).itemView.performClick();
        // Navigation after a tap has run only once 150 ms of looper time have passed, so the new
        // list is read after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void listsMatchingFilesAndFoldersWalksInAndBackAndReturnsTheTappedFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The upper-case MP3 checks that the filter ignores case; notes.txt must be hidden, and
        // Albums holds one matching file.
        File song = new File(root, "song.MP3");
        assertTrue(song.createNewFile());
        new File(root, "notes.txt").createNewFile();
        File folder = new File(root, "Albums");
        folder.mkdirs();
        new File(folder, "inner.wav").createNewFile();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FilePicker picker = new FilePicker().withActivity(caller);
        // (?i) applies from the extension group on, so song.MP3 matches while notes.txt does not.
        picker.filter = Pattern.compile(".*\\.(?i)(mp3|wav|aac|m4a|flac|ogg)$");
        // start launches the picker screen for a result with request code 978, and that same
        // intent then builds the screen.
        picker.applyDefaults().prepare().start();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(978, started.requestCode);

        ActivityController<SoundPickerActivity> controller = Robolectric.buildActivity(SoundPickerActivity.class, started.intent).setup();
        SoundPickerActivity activity = controller.get();
        List<String> top = rows(activity);
        // Folders come first, and a folder row's subtitle counts its entries: Albums holds only
        // inner.wav, so it reads "1 item".
        assertTrue(top.toString(), top.contains("Albums") && top.contains("song.MP3") && !top.contains("notes.txt"));
        assertEquals(0, top.indexOf("Albums"));
        RecyclerView list = (RecyclerView) activity.getFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("1 item", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.SongSubTitleTextView)).getText().toString());

        // Entering Albums shows its single file and puts its path in the subtitle; back returns to
        // the top list.
        tap(activity, "Albums");
        assertEquals("[inner.wav]", rows(activity).toString());
        assertEquals(folder.getPath(), ((TextView) activity.findViewById(R.id.subtitleTextView)).getText().toString());
        activity.onBackPressed();
        assertTrue(rows(activity).contains("song.MP3"));

        // Tapping a file ends the picker with RESULT_OK and the path under result_file_path.
        tap(activity, "song.MP3");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(song.getPath(), result.getStringExtra("result_file_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVolumeOutsideTheStartFolderBecomesTheStartThatBackStopsAt() throws Exception {
        File start = new File(Environment.getExternalStorageDirectory(), "Start");
        start.mkdirs();
        // A temporary folder outside external storage is opened as a volume; it becomes the new
        // start, so one back press closes the picker instead of walking up.
        File volume = java.nio.file.Files.createTempDirectory("card").toFile();
        SoundPickerActivity picker = Robolectric.buildActivity(SoundPickerActivity.class, new Intent().putExtra("arg_start_path", start.getPath())).setup().get();
        // As the storage dialog's row for a volume does.
        picker.onFileSelected(volume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(volume.getPath(), ((TextView) picker.findViewById(R.id.subtitleTextView)).getText().toString());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }
}
