// Stand-in for Play Games' players API (obfuscated as games.b_2.o): the signed-in player from the
// stand-in's account data (common.api.d_2).
package com.google.android.gms.games.b_2;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.games.Player;

public final class o {

    private o() {
    }

    /** The signed-in player's id. */
    public static String a(d_2 client) {
        client.checkConnected();
        return d_2.playerId();
    }

    /** The signed-in player. */
    public static Player b(d_2 client) {
        client.checkConnected();
        return new Player(d_2.playerName());
    }
}
