// Stand-in for Google Play services' result callback (obfuscated as common.api.h): receives the
// result of a pending call.
package com.google.android.gms.common.api;

public interface h<R> {
    void a(R result);
}
