// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

public class zzxw {
    public zzxw(com.google.android.gms.ads.RequestConfiguration configuration) {
    }
}
