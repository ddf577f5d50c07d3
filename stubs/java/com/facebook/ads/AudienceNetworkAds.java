// Stand-in for Audience Network's AudienceNetworkAds: nothing to start without an ad network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
