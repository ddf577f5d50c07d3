// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.ads;

public class j {
    public int a = -1;
    public int b = -1;
}
