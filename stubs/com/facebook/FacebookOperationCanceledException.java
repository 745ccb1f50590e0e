// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: what a dialog or login
// reports when the user backs out of it.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
