/*
 * Reads the trimmer's fade setting from preferences the caller supplies; it is off when never
 * stored.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.SharedPreferences;

/**
 * The trimmer's stored settings.
 */
public final class PreferenceUtils {
    private static final String FADE = "fade_in_fade_out";

    private PreferenceUtils() {
    }

    public static boolean isFadeEnabled(SharedPreferences prefs) {
        return prefs.getBoolean(FADE, false);
    }
}
