// Stand-in for the Google Mobile Ads SDK's RequestConfiguration, which the app's start reads; nothing is set.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public int getTagForChildDirectedTreatment() {
        return -1;
    }

    public int getTagForUnderAgeOfConsent() {
        return -1;
    }
}
