/*
 * Keeps a few counters in one private preferences store, held in a static field. init or the
 * constructor must run before any other method, since prefs is null until then. The store is
 * opened through the application context, so no activity is held.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small counters kept in SharedPreferences: the chosen language, the dashboard tile taps that pace
 * the interstitial, and the taps on a tool's step label that pick the seek step.
 */
public class ClickCounter {
    private static final String STORE = "click_counter";
    private static final String LANGUAGE = "language";
    private static final String TAPS = "taps";
    private static final String STEP = "step";
    /** An interstitial is due on every this many tile taps. */
    private static final int INTERSTITIAL_EVERY = 5;
    /** The entries of adjustment_duration_array. */
    private static final int STEP_COUNT = 5;

    private static SharedPreferences prefs;

    public ClickCounter(Context context) {
        init(context);
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static String getSavedLanguage() {
        return prefs.getString(LANGUAGE, "");
    }

    public static void saveLanguage(String code) {
        prefs.edit().putString(LANGUAGE, code).apply();
    }

    public static void increment() {
        // Reads the stored count, then writes it plus one; apply saves it to disk in the
        // background.
        prefs.edit().putInt(TAPS, prefs.getInt(TAPS, 0) + 1).apply();
    }

    public static boolean shouldShowInterstitial() {
        int taps = prefs.getInt(TAPS, 0);
        // True at 5, 10 and 15 taps, and false at 0, so nothing is due before the first tap.
        return taps > 0 && taps % INTERSTITIAL_EVERY == 0;
    }

    public static int getCount() {
        return prefs.getInt(STEP, 0);
    }

    public static void setCount(int count) {
        prefs.edit().putInt(STEP, count).apply();
    }

    /** The step label's index in adjustment_duration_array, cycling 0..4 with the count. */
    public static int getAdjustmentIndex() {
        // floorMod keeps the index in 0 to 4 even when the count is negative: 7 gives 2, and -1
        // gives 4.
        return Math.floorMod(getCount(), STEP_COUNT);
    }
}
