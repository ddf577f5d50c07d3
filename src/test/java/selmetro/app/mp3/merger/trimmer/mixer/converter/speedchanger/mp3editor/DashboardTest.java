/*
 * Robolectric tests for the dashboard's tiles, header links and in-app purchase. Each test starts
 * from Host.install(null), which gives no media folder. Tiles and links are checked by the intent
 * each click starts. The purchase tests count buy requests or record a purchase through
 * Host.billing, and read the premium flag from the app's preferences.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidhost.Host;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void setUp() {
        Host.install(null);
    }

    private static boolean premium(DashboardActivity dashboard) {
        // Premium state lives in the app's preferences under the key IsPreminumVersion, and reads
        // as false when unset.
        return Mp3EditorApplication.getPrefs(dashboard).getBoolean("IsPreminumVersion", false);
    }

    private static String dialogMessage() {
        // Reads the message text of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachTileOpensItsScreenWithItsAction() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView tiles = dashboard.findViewById(R.id.BestMp3RecyclerView);
        // The expected screen for each tile in order: the short class name without dots, plus ":"
        // and the ACTION extra when the intent carries one.
        String[] screens = {"SongSelector:111", "Mp3Mixer", "MergeMp3", "SongSelector:6666", "SongSelector:5554",
                "SongSelector:7777", "SongSelector:4444", "SongSelector:8888", "ChooseVideoActivity", "SongSelector:999",
                "SongSelector:1010", "MyCollectionActivity"};
        assertEquals(screens.length, tiles.getItemViewCount());
        for (int i = 0; i < screens.length; i++) {
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each pass
            // of the loop reads the intent its own click started.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            // Dots are removed, so ".MergeMp3" compares as "MergeMp3".
            String name = started.getComponent().getShortClassName().replace(".", "");
            assertEquals(screens[i], started.hasExtra("ACTION") ? name + ":" + started.getIntExtra("ACTION", 0) : name);
        }
        dashboard.findViewById(R.id.AppSettingImageView).performClick();
        assertEquals(AppSettingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateAndFeedbackSendTheirIntents() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.ShareAppLayout).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a plain-text send inside a chooser.
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        dashboard.findViewById(R.id.RateLayout).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(dashboard).getNextStartedActivity().getAction());
        dashboard.findViewById(R.id.MoreAppLayout).performClick();
        // Feedback sends a SENDTO intent wrapped in a chooser and is read back from EXTRA_INTENT,
        // while Rate above opens a plain VIEW intent.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void purchaseReachesTheStoreAndEndsUnpaid() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Waits until a receiver is registered and no thread's outermost stack frame mentions
        // BillingHelper, so the billing setup has settled before the click.
        TestMedia.idleUntil(() -> !shadowOf(dashboard.getApplication()).getRegisteredReceivers().isEmpty());
        TestMedia.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getStackTrace().length > 0
                && t.getStackTrace()[t.getStackTrace().length - 1].toString().contains("BillingHelper")));
        assertFalse(premium(dashboard));
        dashboard.findViewById(R.id.PurchaseAppLayout).performClick();
        // The click reaches the store once, yet nothing is bought, so premium stays false.
        assertEquals(1, Host.billing.buyIntentRequests);
        assertFalse(premium(dashboard));
    }

    @Test
    public void aPurchaseTheStoreReportsMakesThePremiumVersion() {
        // The purchase is recorded before the activity is built, and the test waits until the
        // dashboard has turned the flag true.
        Host.billing.recordPurchase("best_mp3_editor_");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestMedia.idleUntil(() -> premium(dashboard));
        assertTrue(premium(dashboard));
    }

    @Test
    public void withoutABillingServiceThePurchaseButtonWarns() {
        // Removing the resolve info for the billing bind intent leaves no service for the app to
        // connect to.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.PurchaseAppLayout).performClick();
        // The purchase click then shows an error dialog instead of reaching the store.
        assertTrue(dialogMessage().contains("Error launching purchase flow"));
        assertFalse(premium(dashboard));
    }
}
