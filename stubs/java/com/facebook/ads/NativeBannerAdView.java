// Stand-in for Audience Network's NativeBannerAdView: renders a loaded banner; none ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50, HEIGHT_100, HEIGHT_120
    }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        // An empty view that draws no ad.
        return new View(context);
    }
}
