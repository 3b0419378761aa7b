/*
 * Parcelable holder of a version and four objects (two at, a tagmanager.a and a Context) that
 * cross processes as binders. Each accessor wraps one field with b.d.a and returns its binder for
 * ak to write. The constructor reverses this, turning each binder back through b.b.a and b.d.a
 * into the object. a(Intent) reads an instance from a Bundle extra.
 */
package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class al implements com.google.android.gms.a.c.a.a {
    public final int a;
    public final Context e;
    public final at b_3;
    public final com.google.android.gms.tagmanager.a c;
    public final at d_3;

    /**
     * Returns null on any failure, such as a missing extra bundle or a parcelable of the wrong
     * type, because every exception is caught.
     */
    public static al a(Intent intent) {
        try {
            Bundle bundle = intent.getBundleExtra("com.google.android.gms.ads.internal.purchase.InAppPurchaseManagerInfo");
            // The class loader is set before getParcelable so that the bundle can find al's class
            // when unparceling.
            bundle.setClassLoader(al.class.getClassLoader());
            al purchaseInfo = (al) bundle.getParcelable("com.google.android.gms.ads.internal.purchase.InAppPurchaseManagerInfo");
            return purchaseInfo;
        }
        catch (Exception ex) {
            return null;
        }
    }

    final IBinder a() {
        return com.google.android.gms.b.d.a(this.b_3).asBinder();
    }

    final IBinder b() {
        return com.google.android.gms.b.d.a(this.c).asBinder();
    }

    final IBinder c() {
        return com.google.android.gms.b.d.a(this.d_3).asBinder();
    }

    final IBinder d() {
        return com.google.android.gms.b.d.a(this.e).asBinder();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        ak.a(this, parcel);
    }

    al(int versionCode, IBinder managerBinder, IBinder handlerBinder, IBinder resultBinder, IBinder contextBinder) {
        this.a = versionCode;
        // Each cast assumes the binder wraps an object of the matching type; a mismatch throws
        // ClassCastException out of the constructor.
        this.b_3 = (at) com.google.android.gms.b.d.a(com.google.android.gms.b.b.a(managerBinder));
        this.c = (com.google.android.gms.tagmanager.a) com.google.android.gms.b.d.a(com.google.android.gms.b.b.a(handlerBinder));
        this.d_3 = (at) com.google.android.gms.b.d.a(com.google.android.gms.b.b.a(resultBinder));
        this.e = (Context) com.google.android.gms.b.d.a(com.google.android.gms.b.b.a(contextBinder));
    }

    static {
        new ak();
    }
}
