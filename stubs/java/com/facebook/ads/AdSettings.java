// Stand-in for Audience Network's AdSettings.
package com.facebook.ads;

public class AdSettings {
    public enum MultiprocessSupportMode {
        MULTIPROCESS_SUPPORT_MODE_AUTO, MULTIPROCESS_SUPPORT_MODE_ON, MULTIPROCESS_SUPPORT_MODE_OFF
    }

    private static MultiprocessSupportMode mode = MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO;

    public static void setMultiprocessSupportMode(MultiprocessSupportMode supportMode) {
        mode = supportMode;
    }
}
