// Stand-in for Google+'s PlusOptions (obfuscated name in this build); it holds no option.
package com.google.android.gms.e;

public final class f {
}
