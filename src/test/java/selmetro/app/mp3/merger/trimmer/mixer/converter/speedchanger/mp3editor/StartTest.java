/*
 * Tests the splash screen. StartupActivity asks for permissions, and Host.answerPermissions
 * replays the user's answer. When access is granted, it starts DashboardActivity after a delay
 * that 1800 ms of looper time covers. When refused, a "Permission needed" dialog asks again with
 * request code 101 and stays the latest dialog until the repeated request is granted.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidhost.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // These tests need no media, so no folder is passed.
        Host.install(null);
    }

    @Test
    public void grantedSplashOpensTheDashboardAfterItsDelay() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        Host.answerPermissions(controller.get(), true);
        // Advances the looper's clock by 1800 ms so the delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("V 1.0", ((TextView) dashboard.findViewById(R.id.ActivityVersionTextview)).getText().toString());
    }

    @Test
    public void refusedAccessAsksAgainFromTheGrantDialog() {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Host.answerPermissions(splash, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Permission needed", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Asking again opens no new dialog; the grant dialog is still the latest one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        Host.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
