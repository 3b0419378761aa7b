/*
 * Holds a parcelable value built from eleven constructor arguments kept in final fields and
 * exposed through the a interface accessors. Parceling goes through the shared creator c, which
 * writes each getter under a numbered field id and rebuilds instances with the package-private
 * constructor. Equality and hashing use interface accessors, not fields, so any a implementation
 * with the same game, recipients, id, sender, per-recipient ints, type and timestamps compares
 * equal. The byte payload, the version and the flags take no part in equality.
 */
package com.google.android.gms.c.f;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.c.a_2;
import com.google.android.gms.c.b_2;
import com.google.android.gms.c.o;
import com.google.android.gms.c.q;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class b implements com.google.android.gms.a.c.a.a, a {
    public static final c a;
    private final int b;
    private final b_2 c_3;
    private final q d;
    private final byte[] e;
    private final String f;
    private final ArrayList g;
    private final int h;
    private final long i;
    private final long j;
    private final Bundle k;
    private final int l;

    /**
     * Builds one int per recipient, in list order, by looking up each recipient's b() string
     * through a(String); for two recipients whose keys are not in the extras the result is {0, 0}.
     */
    private static int[] a(a gameRequest) {
        List list = gameRequest.k();
        int size = list.size();
        int[] iArray = new int[size];
        for (int i = 0; i < size; ++i) {
            iArray[i] = gameRequest.a(((o) list.get(i)).b());
        }
        return iArray;
    }

    @Override
    public final int a(String key) {
        // Missing keys give 0, so an absent entry and a stored 0 look the same to callers.
        return k.getInt(key, 0);
    }

    @Override
    public final Object a() {
        return this;
    }

    public final int b() {
        return b;
    }

    public final int c() {
        return l;
    }

    @Override
    public final String d() {
        return f;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final a_2 e() {
        return c_3;
    }

    @Override
    public final boolean equals(Object object) {
        // Accepts any a implementation, not only b, because every value compared below is read
        // through interface accessors.
        if (object instanceof a) {
            if (this == object) {
                return true;
            }
            a gameRequest = (a) object;
            // The int array from a(a) brings the recipient-keyed values into equality, while g(),
            // the byte payload, is left out of the comparison.
            if (!com.google.android.gms.d.c.a(gameRequest.e(), this.e()) || !com.google.android.gms.d.c.a(gameRequest.k(), this.k()) || !com.google.android.gms.d.c.a(gameRequest.d(), this.d()) || !com.google.android.gms.d.c.a(gameRequest.f(), this.f()) || !Arrays.equals(a(gameRequest), a(this)) || !com.google.android.gms.d.c.a(gameRequest.h(), this.h()) || !com.google.android.gms.d.c.a(gameRequest.i(), this.i()) || !com.google.android.gms.d.c.a(gameRequest.j(), this.j())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final o f() {
        return d;
    }

    @Override
    public final byte[] g() {
        return e;
    }

    @Override
    public final int h() {
        return h;
    }

    @Override
    public final int hashCode() {
        // Hashes the same values that equals compares; the int array is reduced to its own content
        // hash first, so arrays equal by content hash alike instead of by identity.
        return Arrays.hashCode(new Object[]{this.e(), this.k(), this.d(), this.f(), Arrays.hashCode(a(this)), this.h(), this.i(), this.j()});
    }

    @Override
    public final long i() {
        return i;
    }

    @Override
    public final long j() {
        return j;
    }

    @Override
    public final List k() {
        // Returns a new list each time, so adding to or removing from the result leaves the stored
        // recipient list unchanged.
        return new ArrayList(g);
    }

    public final Bundle l() {
        return k;
    }

    @Override
    public final String toString() {
        return com.google.android.gms.d.c.a(this).a("Game", this.e()).a("Sender", this.f()).a("Recipients", this.k()).a("Data", this.g()).a("RequestId", this.d()).a("Type", this.h()).a("CreationTimestamp", this.i()).a("ExpirationTimestamp", this.j()).toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Delegates to c so that writing and reading share one field-id layout.
        c.a(this, parcel, flags);
    }

    static {
        // Shared creator that reads b objects back from a parcel.
        a = new c();
    }

    /**
     * Package-private; c calls it after reading a parcel, and it stores every argument as given,
     * without copying or null checks.
     */
    b(int versionCode, b_2 game, q sender, byte[] data, String requestId, ArrayList recipients, int type, long creationTimestamp, long expirationTimestamp, Bundle extras, int flags) {
        this.b = versionCode;
        this.c_3 = game;
        this.d = sender;
        this.e = data;
        this.f = requestId;
        this.g = recipients;
        this.h = type;
        this.i = creationTimestamp;
        this.j = expirationTimestamp;
        this.k = extras;
        this.l = flags;
    }
}
