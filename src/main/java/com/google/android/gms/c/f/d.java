/*
 * Pulls the list stored under "requests" out of a Bundle, casting each element to a and copying it
 * into a new list; a null bundle or a missing key gives an empty list.
 */
package com.google.android.gms.c.f;

import android.os.Bundle;

import java.util.ArrayList;

public class d {
    public ArrayList a(Bundle bundle) {
        ArrayList arrayList;
        if (bundle != null && bundle.containsKey("requests")) {
            ArrayList stored = (ArrayList) bundle.get("requests");
            arrayList = new ArrayList<a>();
            int size = stored.size();
            for (int i = 0; i < size; ++i) {
                arrayList.add((a) stored.get(i));
            }
        } else {
            arrayList = new ArrayList<a>();
        }
        return arrayList;
    }
}
