/*
 * Client proxy for ah that sends call code 1 over a remote IBinder, writing the descriptor token
 * and the wrapper's binder, then reading a binder back from the reply.
 */
package com.google.android.gms.d;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class aj implements ah {
    private IBinder a;

    @Override
    public final IBinder asBinder() {
        return this.a;
    }

    aj(IBinder remote) {
        this.a = remote;
    }

    @Override
    public final IBinder a(com.google.android.gms.b.a wrapper) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
            // A null wrapper is sent as a null binder.
            IBinder iBinder = (wrapper != null) ? wrapper.asBinder() : null;
            data.writeStrongBinder(iBinder);
            this.a.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote before the reply binder is read.
            reply.readException();
            return reply.readStrongBinder();
        }
        finally {
            // Both parcels come from Parcel.obtain() and are recycled on every path, including
            // when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
