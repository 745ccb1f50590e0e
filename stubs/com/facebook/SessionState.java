// Stand-in for the Facebook SDK 3.x SessionState: the states a Session goes through, as reported
// to Session.StatusCallback.
package com.facebook;

public enum SessionState {
    /** New, with no saved token. */
    CREATED,
    /** New, with a token saved by an earlier login, so it can open without asking the user. */
    CREATED_TOKEN_LOADED,
    /** Asked to open; the answer comes on the main looper. */
    OPENING,
    OPENED,
    /** Still open, with a new token after a permission request was granted. */
    OPENED_TOKEN_UPDATED,
    CLOSED
}
