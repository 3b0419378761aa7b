/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.google.android.gms.c.e.b;

public class a {}
