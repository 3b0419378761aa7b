/*
 * Package-private checked exception that carries only a message.
 */
package com.google.android.gms.d;

final class ad extends Exception {
    public ad(String message) {
        super(message);
    }
}
