/*
 * Decides per request whether a screen gets a native banner. Each call to createNativeBannerAd
 * first rereads the premium flag from the app's preferences into the shared static field, so a
 * change stored there takes effect on the next banner without a restart.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.Mp3EditorApplication;

/**
 * Makes the screens' native banners. A premium user (IsPreminumVersion) gets none.
 */
public class AdHelper {
    private static final String BANNER_PLACEMENT = "native_banner";

    public static NativeBannerAdView.Type nativeBannerViewType = NativeBannerAdView.Type.HEIGHT_100;

    /**
     * Shared by all callers, and false (ads shown) until initialize runs or when the key is
     * absent.
     */
    private static boolean premium;

    public AdHelper(Context context) {
        initialize(context);
    }

    /** Reads whether ads are to be shown before a screen asks for its banner. */
    public static void initialize(Context context) {
        premium = Mp3EditorApplication.getPrefs(context).getBoolean("IsPreminumVersion", false);
    }

    /** A new, not yet loaded banner, or null for a premium user. */
    public static NativeBannerAd createNativeBannerAd(Context context) {
        // Rereads the flag first, so a value left by an earlier initialize is never used.
        initialize(context);
        return premium ? null : new NativeBannerAd(context, BANNER_PLACEMENT);
    }

    /** The ad SDK of this build has no interstitials, so nothing is shown. */
    public static void showInterstitial(Activity activity) {
    }
}
