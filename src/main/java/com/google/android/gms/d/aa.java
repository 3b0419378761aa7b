/*
 * Runnable that calls e() on a weakly held y and then z.b(), skipping both when z's flag b is set
 * or the y has been collected.
 */
package com.google.android.gms.d;

import java.lang.ref.WeakReference;

final class aa implements Runnable {
    private final WeakReference a;
    private z c;
    private y b;

    @Override
    public final void run() {
        Object object = a.get();
        if (!c.b && object != null) {
            ((y) object).e();
            c.b();
        }
    }

    aa(z controller, y target) {
        this.c = controller;
        this.b = null;
        this.a = new WeakReference(target);
    }
}
