/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.google.android.gms.c.g;

public class c {}
