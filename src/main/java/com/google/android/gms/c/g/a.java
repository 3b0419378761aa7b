/*
 * Holds a parcelable record of a version, a label string, an optional Long, and either an f or a
 * Uri, with parceling handed to b. The constructor stores every argument and then passes a
 * condition to a check helper, together with the message "Cannot set both a URI and an image".
 * That condition is false only when both the f and the Uri are set.
 */
package com.google.android.gms.c.g;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.a.b.f;

public final class a implements com.google.android.gms.a.c.a.a {
    public static final b a_3;
    private final int b_3;
    private final String c;
    private final Long d;
    private f f;
    private final Uri e;

    public final int a() {
        return b_3;
    }

    public final String b() {
        return c;
    }

    public final Long c() {
        return d;
    }

    public final f d() {
        return f;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Uri e() {
        return e;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        b.a(this, parcel, flags);
    }

    static {
        a_3 = new b();
        new a();
    }

    a() {
        // Defaults to version 4 with every other field null, so the URI-or-image check is given
        // true.
        this(4, null, null, null, null);
    }

    a(int versionCode, String label, Long timestamp, f image, Uri uri) {
        boolean valid = true;
        this.b_3 = versionCode;
        this.c = label;
        this.d = timestamp;
        this.f = image;
        this.e = uri;
        // With an image set, the condition is true only when the URI is null; the method returns
        // right after, so the URI branch below runs only when the image is null.
        if (this.f != null) {
            boolean noUri;
            if (this.e == null) {
                noUri = valid;
            } else {
                noUri = false;
            }
            com.android.vending.expansion.zipfile.a.a(noUri, "Cannot set both a URI and an image");
            return;
        }
        if (this.e != null) {
            if (this.f != null) {
                valid = false;
            }
            com.android.vending.expansion.zipfile.a.a(valid, "Cannot set both a URI and an image");
        }
    }
}
