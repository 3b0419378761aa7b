/*
 * Reads and writes a as id-tagged parcel fields: the label under 1, the Long under 2, the Uri
 * under 4, the f under 5 and the version under 1000. Reading walks headers until the section end,
 * skips unknown ids and rebuilds the object through a's constructor, so the URI-or-image check
 * runs again on every parcel read.
 */
package com.google.android.gms.c.g;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.g;

import com.google.android.gms.a.b.f;

public final class b implements Parcelable.Creator {
    /**
     * Static so that createFromParcel can delegate to it; fields not found in the parcel stay
     * null, and versionCode stays 0.
     */
    public static a a(Parcel parcel) {
        int end = com.google.android.gms.tagmanager.a.a(parcel);
        int versionCode = 0;
        Uri uri = null;
        f image = null;
        Long timestamp = null;
        String imageLabel = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xFFFF & header) {
                case 1: {
                    imageLabel = com.google.android.gms.tagmanager.a.k(parcel, header);
                    continue;
                }
                case 1000: {
                    versionCode = com.google.android.gms.tagmanager.a.d(parcel, header);
                    continue;
                }
                case 4: {
                    uri = (Uri) com.google.android.gms.tagmanager.a.a(parcel, header, Uri.CREATOR);
                    continue;
                }
                case 5: {
                    image = (f) com.google.android.gms.tagmanager.a.a(parcel, header, f.a);
                    continue;
                }
                case 2: {
                    // Reads into a boxed Long, matching the Long field that the writer puts under
                    // id 2.
                    timestamp = com.google.android.gms.tagmanager.a.f(parcel, header);
                    continue;
                }
                default: {
                    // Skips the unknown field's value so that the next header lines up.
                    com.google.android.gms.tagmanager.a.b(parcel, header);
                }
            }
        }
        // Ending past end means a field ran beyond this object's section, which throws g naming
        // the end position.
        if (parcel.dataPosition() != end) {
            throw new g("Overread allowed size end=" + end, parcel);
        }
        return new a(versionCode, imageLabel, timestamp, image, uri);
    }

    /**
     * Ids must match the case labels in the reader above; the order of the writes here does not
     * affect reading.
     */
    static void a(a gameIcon, Parcel parcel, int flags) {
        int start = com.google.android.gms.tagmanager.a.b(parcel);
        com.google.android.gms.tagmanager.a.a(parcel, 1, gameIcon.b(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 1000, gameIcon.a());
        com.google.android.gms.tagmanager.a.a(parcel, 2, gameIcon.c(), false);
        // The Uri and the f are nested parcelables, so the caller's flags are passed on to them.
        com.google.android.gms.tagmanager.a.a(parcel, 4, gameIcon.e(), flags, false);
        com.google.android.gms.tagmanager.a.a(parcel, 5, gameIcon.d(), flags, false);
        com.google.android.gms.tagmanager.a.s(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return b.a(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new a[size];
    }
}
