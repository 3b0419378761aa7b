/*
 * Parcels al as five fields: an int version under id 1 and four binders under ids 2 to 5. Writing
 * takes each binder from an al accessor that wraps the stored object. Reading collects the raw
 * binders and passes them to al's constructor, which unwraps them back into objects. Unknown ids
 * are skipped, and reading beyond the section end throws g.
 */
package com.google.android.gms.d;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ak implements Parcelable.Creator {
    /**
     * Takes no flags because the version and binder writers used here are not given any.
     */
    static void a(al inAppPurchaseInfo, Parcel parcel) {
        int start = com.google.android.gms.tagmanager.a.b(parcel);
        // The version is read from the public field; the other four values go through accessors
        // that turn the stored objects into binders.
        com.google.android.gms.tagmanager.a.a(parcel, 1, inAppPurchaseInfo.a);
        com.google.android.gms.tagmanager.a.a(parcel, 2, inAppPurchaseInfo.a(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 3, inAppPurchaseInfo.b(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 4, inAppPurchaseInfo.c(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 5, inAppPurchaseInfo.d(), false);
        com.google.android.gms.tagmanager.a.s(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = com.google.android.gms.tagmanager.a.a(parcel);
        int versionCode = 0;
        IBinder contextBinder = null;
        IBinder resultBinder = null;
        IBinder handlerBinder = null;
        IBinder managerBinder = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xFFFF & header) {
                case 1: {
                    versionCode = com.google.android.gms.tagmanager.a.d(parcel, header);
                    continue;
                }
                case 2: {
                    managerBinder = com.google.android.gms.tagmanager.a.l(parcel, header);
                    continue;
                }
                case 3: {
                    handlerBinder = com.google.android.gms.tagmanager.a.l(parcel, header);
                    continue;
                }
                case 4: {
                    resultBinder = com.google.android.gms.tagmanager.a.l(parcel, header);
                    continue;
                }
                case 5: {
                    contextBinder = com.google.android.gms.tagmanager.a.l(parcel, header);
                    continue;
                }
                default: {
                    // Skips the unknown field's value so that the next header lines up.
                    com.google.android.gms.tagmanager.a.b(parcel, header);
                }
            }
        }
        if (parcel.dataPosition() != end) {
            throw new android.support.v4.app.g("Overread allowed size end=" + end, parcel);
        }
        // Constructor arguments follow ids 2 to 5, which is not the order the locals were declared
        // in.
        return new al(versionCode, managerBinder, handlerBinder, resultBinder, contextBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new al[size];
    }
}
