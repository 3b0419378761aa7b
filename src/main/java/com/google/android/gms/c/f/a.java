/*
 * Declares a Parcelable contract made only of accessor methods; b implements it, and b's equality
 * compares any implementers through these accessors.
 */
package com.google.android.gms.c.f;

import android.os.Parcelable;

import com.google.android.gms.a.b.e;
import com.google.android.gms.c.a_2;
import com.google.android.gms.c.o;

import java.util.List;

public interface a extends Parcelable, e {
    /**
     * b answers this from its extras Bundle and returns 0 when the key is absent.
     */
    int a(String key);

    String d();

    a_2 e();

    o f();

    byte[] g();

    int h();

    long i();

    long j();

    List k();
}
