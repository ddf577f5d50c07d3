// Stand-in for a part of the Google Mobile Ads SDK (obfuscated name) that the app's start calls; it does no work.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface dhb {
    void a(hw listener) throws RemoteException;

    void a() throws RemoteException;

    void a(String appId, Object callback) throws RemoteException;

    void a(zzxw configuration) throws RemoteException;
}
