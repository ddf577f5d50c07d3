// The host's part of a phone that Robolectric lacks, installed by one call before the app starts: the media library
// (filled from a folder of audio and video files), real media durations and tags read with Debian's ffprobe, the
// billing service, intents parcelled at startActivity as the system does, and the user's answers to system dialogs.
package androidhost;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
        // The system parcels a started intent's extras at startActivity, so what the caller changes
        // afterwards does not reach the started activity.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Parcel parcel = Parcel.obtain();
                    try {
                        parcel.writeBundle(extras);
                        parcel.setDataPosition(0);
                        intent.replaceExtras(parcel.readBundle(app.getClassLoader()));
                    } finally {
                        parcel.recycle();
                    }
                }
                return null;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            // A source that is not a readable file, such as a content uri, gets duration 0, unlike
            // a real MediaPlayer, which opens the stream and reports its length.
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

    /**
     * The user's answer on the system's permission screen that an activity opened last, handed back as that screen's
     * activity result, as the system does.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            return;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, unlike the system dialog, where the
        // user can grant some and deny others.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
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

    /** What ffprobe prints of a media file's entries, a "key=value" line each; "" when it can't be run. */
    private static String probe(String path, String entries) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            String out;
            try (InputStream in = process.getInputStream()) {
                out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            process.waitFor(30, TimeUnit.SECONDS);
            return out;
        } catch (Exception e) {
            return "";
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
                String out = probe(file.getAbsolutePath(), "format=duration").trim();
                return (int) Math.round(Double.parseDouble(out.substring(out.indexOf('=') + 1)) * 1000);
            } catch (Exception e) {
                return 0;
            }
        });
    }

    /** A media file's tags, read with ffprobe, by lower-case name ("title", "artist", "album"); empty ones left out. */
    static Map<String, String> tags(String path) {
        Map<String, String> tags = new HashMap<>();
        for (String line : probe(path, "format_tags").split("\n")) {
            int equals = line.indexOf('=');
            if (line.startsWith("TAG:") && equals > 0 && !line.substring(equals + 1).trim().isEmpty()) {
                tags.put(line.substring(4, equals).toLowerCase(Locale.ROOT), line.substring(equals + 1).trim());
            }
        }
        return tags;
    }
}
