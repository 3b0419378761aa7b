/*
 * Binder interface with one remote call that takes a wrapper and returns an IBinder.
 */
package com.google.android.gms.d;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ah extends IInterface {
    IBinder a(com.google.android.gms.b.a wrapper) throws RemoteException;
}
