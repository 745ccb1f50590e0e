// Stand-in for Play Games' Player: the signed-in player as the stand-in keeps it.
package com.google.android.gms.games;

public class Player {

    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    /** The player's display name. */
    public String c() {
        return displayName;
    }
}
