// The host's part of a phone that Robolectric lacks, installed by one call before the app starts: the media library
// (filled from a folder of audio and video files), real media durations read with Debian's ffprobe, the billing
// service, and the user's answers to system dialogs.
package androidhost;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    static MediaLibrary library;
    public static BillingServiceStandIn billing;
    private static final ConcurrentHashMap<String, Integer> durations = new ConcurrentHashMap<>();
    private static File sdcard;

    private Host() {
    }

    /** The phone's external storage: one folder for the whole run, as a phone keeps one. */
    public static File externalStorage() {
        if (sdcard == null) {
            try {
                sdcard = java.nio.file.Files.createTempDirectory("sdcard").toFile();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        return sdcard;
    }

    /** Installs the host parts and adds the audio and video files of mediaFolder (may be null) to the media library. */
    public static MediaLibrary install(File mediaFolder) {
        Application app = RuntimeEnvironment.getApplication();
        externalStorage();
        // Frames are drawn without moving the clock, so the players' millisecond progress updates
        // do not keep an idling main looper busy for ever.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ZERO);
        library = Robolectric.setupContentProvider(MediaLibrary.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            return new ShadowMediaPlayer.MediaInfo(path == null ? 0 : durationMs(path), 0);
        });
        billing = new BillingServiceStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, billing);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                android.net.Uri.fromParts("package", app.getPackageName(), null)), settings);
        if (mediaFolder != null) {
            File[] files = mediaFolder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    library.scan(file.getAbsolutePath());
                }
            }
        }
        return library;
    }

    /** The user's answer to the last runtime permission request of an activity, as the system hands it back. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The user's answer on the system screen that lets the app change system settings (ringtones). */
    public static void allowWriteSettings(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allow ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /** The file path of a Robolectric data source, or null. */
    static String pathOf(Object dataSource) {
        try {
            Field field = dataSource.getClass().getDeclaredField("dataSource");
            field.setAccessible(true);
            String value = (String) field.get(dataSource);
            if (value == null) {
                return null;
            }
            return value.startsWith("file://") ? android.net.Uri.parse(value).getPath() : value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A media file's duration in milliseconds, read with ffprobe; 0 when it has none. */
    public static int durationMs(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        String key = file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();
        return durations.computeIfAbsent(key, k -> {
            try {
                Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                        "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).redirectErrorStream(true).start();
                String out;
                try (InputStream in = process.getInputStream()) {
                    out = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                process.waitFor(30, TimeUnit.SECONDS);
                return (int) Math.round(Double.parseDouble(out) * 1000);
            } catch (Exception e) {
                return 0;
            }
        });
    }
}
