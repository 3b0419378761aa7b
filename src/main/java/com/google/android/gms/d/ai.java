/*
 * Server-side Binder base for ah: subclasses implement a(), and onTransact unpacks incoming calls
 * and passes them to it. The static a(IBinder) turns a binder into an ah, returning the local
 * object when the binder lives in this process and an aj proxy otherwise.
 */
package com.google.android.gms.d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ai extends Binder implements ah {
    public static ah a(IBinder binder) {
        // A null binder maps to null rather than to a proxy.
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
        if (iInterface != null && iInterface instanceof ah) {
            return (ah) iInterface;
        }
        return new aj(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = true;
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor
            // string.
            case 1598968902: {
                reply.writeString("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
                return handled;
            }
            case 1:
        }
        // Code 1 falls out of the switch to here; enforceInterface rejects a parcel whose token
        // differs from the descriptor, and the result binder is written after the no-exception
        // marker.
        data.enforceInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
        IBinder iBinder = this.a(com.google.android.gms.b.b.a(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeStrongBinder(iBinder);
        return handled;
    }
}
