/*
 * Writes b into a parcel as a sequence of id-tagged fields and rebuilds it from one. Writing keeps
 * the section start, emits each getter under a fixed id (1 to 12, plus 1000 for the version), then
 * closes the section from that start. Reading loops until the section end, dispatching on the id
 * in each header. Unknown ids are skipped and absent fields keep defaults of zero or null, so the
 * reader tolerates a parcel with extra or missing ids.
 */
package com.google.android.gms.c.f;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.g;

import com.google.android.gms.c.b_2;
import com.google.android.gms.c.q;

import java.util.ArrayList;

public final class c implements Parcelable.Creator {
    /**
     * Ids here must match the case labels in createFromParcel; the order of these writes does not
     * matter to the reader because it dispatches on id, not position.
     */
    static void a(b gameRequestEntity, Parcel parcel, int flags) {
        // The start position is kept because s(parcel, start) needs it to finish the section once
        // all fields are written.
        int start = com.google.android.gms.tagmanager.a.b(parcel);
        com.google.android.gms.tagmanager.a.a(parcel, 1, gameRequestEntity.e(), flags, false);
        com.google.android.gms.tagmanager.a.a(parcel, 1000, gameRequestEntity.b());
        com.google.android.gms.tagmanager.a.a(parcel, 2, gameRequestEntity.f(), flags, false);
        com.google.android.gms.tagmanager.a.a(parcel, 3, gameRequestEntity.g(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 4, gameRequestEntity.d(), false);
        // Recipients use the list writer b(...) rather than a(...), matching the list reader
        // c(...) used for id 5.
        com.google.android.gms.tagmanager.a.b(parcel, 5, gameRequestEntity.k(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 7, gameRequestEntity.h());
        com.google.android.gms.tagmanager.a.a(parcel, 9, gameRequestEntity.i());
        com.google.android.gms.tagmanager.a.a(parcel, 10, gameRequestEntity.j());
        com.google.android.gms.tagmanager.a.a(parcel, 11, gameRequestEntity.l(), false);
        com.google.android.gms.tagmanager.a.a(parcel, 12, gameRequestEntity.c());
        com.google.android.gms.tagmanager.a.s(parcel, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object's data ends, which bounds the loop and the final
        // check.
        int end = com.google.android.gms.tagmanager.a.a(parcel);
        // These locals are the defaults for any id not found in the parcel: 0 for numbers and null
        // for objects.
        int versionCode = 0;
        b_2 game = null;
        q sender = null;
        byte[] dataBytes = null;
        String requestId = null;
        ArrayList<q> recipientArrayList = null;
        int type = 0;
        long creationTimestamp = 0;
        long expirationTimestamp = 0;
        Bundle extras = null;
        int flags = 0;
        // Each pass reads one header and then that field's value, which moves dataPosition
        // forward.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (0xFFFF & header) {
                case 1: {
                    game = (b_2) com.google.android.gms.tagmanager.a.a(parcel, header, b_2.a);
                    continue;
                }
                case 2: {
                    sender = (q) com.google.android.gms.tagmanager.a.a(parcel, header, q.a_4);
                    continue;
                }
                case 3: {
                    dataBytes = com.google.android.gms.tagmanager.a.n(parcel, header);
                    continue;
                }
                case 4: {
                    requestId = com.google.android.gms.tagmanager.a.k(parcel, header);
                    continue;
                }
                case 5: {
                    recipientArrayList = com.google.android.gms.tagmanager.a.c(parcel, header, q.a_4);
                    continue;
                }
                case 7: {
                    type = com.google.android.gms.tagmanager.a.d(parcel, header);
                    continue;
                }
                case 9: {
                    creationTimestamp = com.google.android.gms.tagmanager.a.e(parcel, header);
                    continue;
                }
                case 10: {
                    expirationTimestamp = com.google.android.gms.tagmanager.a.e(parcel, header);
                    continue;
                }
                case 11: {
                    extras = com.google.android.gms.tagmanager.a.m(parcel, header);
                    continue;
                }
                case 12: {
                    flags = com.google.android.gms.tagmanager.a.d(parcel, header);
                    continue;
                }
                case 1000: {
                    versionCode = com.google.android.gms.tagmanager.a.d(parcel, header);
                    continue;
                }
                default: {
                    // Skips the value of an unrecognised id so that the next readInt lands on a
                    // header.
                    com.google.android.gms.tagmanager.a.b(parcel, header);
                }
            }
        }
        // Ending past end means a field was read beyond this object's section; that case throws g
        // with the end position instead of returning an object built from misread data.
        if (parcel.dataPosition() != end) {
            throw new g("Overread allowed size end=" + end, parcel);
        }
        // Argument order follows b's constructor, which puts the version first and differs from
        // the field-id order.
        return new b(versionCode, game, sender, dataBytes, requestId, recipientArrayList, type, creationTimestamp, expirationTimestamp, extras, flags);
    }

    @Override
    public final Object[] newArray(int size) {
        return new b[size];
    }
}
