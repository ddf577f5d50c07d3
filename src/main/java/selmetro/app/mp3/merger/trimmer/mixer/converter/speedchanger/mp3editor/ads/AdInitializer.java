/*
 * Creating an instance starts the SDK with the given context; the object keeps no state and need
 * not be stored.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Audience Network SDK.
 */
public class AdInitializer {
    public AdInitializer(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
