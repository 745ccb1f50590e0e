// Stand-in for Google+'s entry point (Plus): only its account API, which names the signed-in
// Google account kept by the stand-in client (common.api.d_2).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.d_2;

public final class Plus {

    private Plus() {
    }

    public static final class AccountApi {

        private AccountApi() {
        }

        /** The signed-in account's name. */
        public static String getAccountName(d_2 client) {
            client.checkConnected();
            return d_2.accountName();
        }
    }
}
