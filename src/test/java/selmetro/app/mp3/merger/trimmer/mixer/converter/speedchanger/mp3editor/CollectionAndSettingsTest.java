/*
 * Robolectric tests that drive the collection and settings screens through their views. The first
 * test puts one file in the cuts folder and checks the tab strip and page counts. It then runs
 * each row action from the actions dialog in turn: play and pause, share, set as notification, and
 * delete with confirmation. The second test picks a language and checks that the choice is saved
 * and applied to screens built later.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidhost.Host;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog.PlaybackDialog;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs.SongQuery;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppConstants;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectionAndSettingsTest {
    @Before
    public void setUp() {
        // Runs before each test, so every activity built below starts with storage set up and both
        // storage permissions already granted.
        Host.externalStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static RecyclerView page(MyCollectionActivity collection, int index) {
        // Idles the main looper first so the pager has created its pages. Each page is taken to be
        // a ViewGroup whose first child is the list.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = collection.findViewById(R.id.CollectionViewPager);
        return (RecyclerView) ((ViewGroup) pager.getChildAt(index)).getChildAt(0);
    }

    private static void openActions(RecyclerView list, int row) {
        // Clicking a row opens its actions dialog, which callers then fetch with
        // ShadowDialog.getLatestDialog().
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void collectionTabsListEachToolsFilesAndTheirActionsWork() {
        File cuts = new File(AppConstants.musicDir);
        cuts.mkdirs();
        // Removes files left by earlier runs, so the counts below see only Mine.mp3.
        for (File earlier : cuts.listFiles()) {
            earlier.delete();
        }
        File mine = TestMedia.tone(cuts, "Mine.mp3", 2);
        Host.install(cuts);
        Host.allowWriteSettings(true);
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) ((ViewGroup) collection.findViewById(R.id.CollectionTabLayout)).getChildAt(0);
        // Eleven tabs, with "Cut" first and "Volume" last; each tab view holds its title TextView
        // as its first child.
        assertEquals(11, strip.getChildCount());
        assertEquals("Cut", ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Volume", ((TextView) ((ViewGroup) strip.getChildAt(10)).getChildAt(0)).getText().toString());
        RecyclerView cutPage = page(collection, 0);
        // Only the Cut page lists the new file; page 2 stays empty.
        assertEquals(1, cutPage.getItemViewCount());
        assertEquals(0, page(collection, 2).getItemViewCount());

        openActions(cutPage, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.PlaySongTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play opens the playback dialog fragment, which is found by its tag after the looper
        // idles.
        PlaybackDialog playback = (PlaybackDialog) collection.getFragmentManager().findFragmentByTag("dialog_playback");
        android.widget.ImageView play = playback.getDialog().findViewById(R.id.PlayButton);
        // The button first shows the pause image, and one click switches it to the play image.
        assertEquals(R.drawable.ic_paus_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_play_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        playback.dismiss();

        openActions(cutPage, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ShareTextView).performClick();
        // Share starts a chooser, read back from the activity's queue of started intents.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(collection).getNextStartedActivity().getAction());

        openActions(cutPage, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.NotificationTextView).performClick();
        // Checks MediaStore directly: the row whose _data is Mine.mp3's path must have
        // is_notification set to 1.
        try (android.database.Cursor row = collection.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_notification"}, "_data = ?", new String[]{mine.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }

        openActions(cutPage, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.DeleteTextView).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the file without its extension ("Mine ?"); button1 is the
        // dialog's positive button.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("Mine ?"));
        confirm.findViewById(android.R.id.button1).performClick();
        assertFalse(mine.exists());
        assertEquals(0, cutPage.getItemViewCount());
        // After deletion the file is gone, the Cut page is empty, and SongQuery no longer resolves
        // the path.
        assertEquals("", SongQuery.findSongByPath(mine.getAbsolutePath(), collection).getPath());
    }

    @Test
    public void settingsShowTheLanguageAndAChoiceIsKeptForTheNextScreen() {
        Host.install(null);
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // Before any choice is made, the current language shows as "English".
        assertEquals("English", ((TextView) settings.findViewById(R.id.CurrentLangTextView)).getText().toString());
        settings.findViewById(R.id.ChangeLanguageLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
        LinearLayout list = language.findViewById(R.id.LanguageListLayout);
        // Fourteen language rows, with German at row 3 while the screen is still in English.
        assertEquals(14, list.getChildCount());
        assertEquals("German", ((TextView) list.getChildAt(3)).getText().toString());
        list.getChildAt(3).performClick();
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // Picking a language restarts the dashboard with FLAG_ACTIVITY_CLEAR_TOP and saves the
        // code "de" through ClickCounter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("de", ClickCounter.getSavedLanguage());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        RecyclerView tiles = dashboard.findViewById(R.id.BestMp3RecyclerView);
        // The restarted dashboard already shows German titles: its first tile reads "Schneiden".
        assertEquals("Schneiden", ((TextView) tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ModuleTextView)).getText().toString());

        // Screens built afterwards without any intent also use the saved language: settings show
        // "Deutsch", the configuration locale is de, and the language screen's title is "Sprache".
        AppSettingActivity again = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals("Deutsch", ((TextView) again.findViewById(R.id.CurrentLangTextView)).getText().toString());
        assertEquals("de", again.getResources().getConfiguration().locale.getLanguage());
        LanguageActivity german = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("Sprache", ((TextView) german.findViewById(R.id.ActivityTitleTextview)).getText().toString());
        LinearLayout rows = german.findViewById(R.id.LanguageListLayout);
        // The saved choice is marked on return: row 3 is selected and row 0 is not.
        assertTrue(rows.getChildAt(3).isSelected());
        assertFalse(rows.getChildAt(0).isSelected());
    }
}
