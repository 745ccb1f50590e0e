// Stand-in for the Facebook SDK 3.x FacebookException: the unchecked error the SDK's requests,
// sessions and dialogs report.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
