// Stand-in for Audience Network's AdSettings.
package com.facebook.ads;

public class AdSettings {
    public enum MultiprocessSupportMode {
        MULTIPROCESS_SUPPORT_MODE_AUTO, MULTIPROCESS_SUPPORT_MODE_ON, MULTIPROCESS_SUPPORT_MODE_OFF
    }

    /** Ads run in this process only here, whatever the mode. */
    public static void setMultiprocessSupportMode(MultiprocessSupportMode supportMode) {
    }
}
