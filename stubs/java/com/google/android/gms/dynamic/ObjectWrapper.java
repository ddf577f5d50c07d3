// Stand-in for the Google Mobile Ads SDK's ObjectWrapper, which the app's start calls; it does no work.
package com.google.android.gms.dynamic;

public class ObjectWrapper {
    public static Object wrap(Object object) {
        return object;
    }
}
