/*
 * A runnable entry point written as a test. It starts the splash screen with a launcher intent and
 * accepts its permission request. It then waits out the splash delay and builds the dashboard from
 * the intent the splash started. Finally it prints each tile's title and the version line. A
 * missing or empty -Dmedia runs with no media folder.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidhost.Host;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The start command: runs the app in the host as a phone's launcher would, with the media files of
 * the folder given as -Dmedia, and prints what the dashboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        String media = System.getProperty("media");
        Host.install(media == null || media.isEmpty() ? null : new File(media));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        Host.answerPermissions(splash, true);
        // Advances the main looper by 1800 ms of simulated time, so the splash's delayed start has
        // run before its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Idles again so the tile list is laid out before its view holders are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = dashboard.findViewById(R.id.BestMp3RecyclerView);
        System.out.println("Dashboard (" + dashboard.getString(R.string.app_name) + "):");
        // Prints one "[title]" line per tile, in list order.
        for (int i = 0; i < tiles.getItemViewCount(); i++) {
            TextView title = tiles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ModuleTextView);
            System.out.println("  [" + title.getText() + "]");
        }
        System.out.println("  " + ((TextView) dashboard.findViewById(R.id.ActivityVersionTextview)).getText());
    }
}
