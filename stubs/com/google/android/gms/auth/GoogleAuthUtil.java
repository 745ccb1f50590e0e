// Stand-in for Google Play services' GoogleAuthUtil: a token is derived from the app, the account
// and the scope (the same three always give the same token; no server is asked).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IllegalArgumentException("Account name must not be empty.");
        }
        String source = context.getPackageName() + "\n" + accountName + "\n" + scope;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
