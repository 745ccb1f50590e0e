// Stand-in for Google Play services' "services not available" exception (obfuscated as
// common.c_2): a checked exception, not an IOException. The stand-ins never need to throw it;
// callers declare and catch it as they would against the real library.
package com.google.android.gms.common;

public class c_2 extends Exception {
}
