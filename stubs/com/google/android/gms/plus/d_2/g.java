// Stand-in for Google+'s people API (obfuscated as plus.d_2.g): loads the signed-in player's
// friends from the stand-in's account data (common.api.d_2) and gives the player as a person.
package com.google.android.gms.plus.d_2;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.api.h;
import com.google.android.gms.plus.a.b.a_2;
import com.google.android.gms.plus.a.b.b_2;

import java.util.Collections;

public final class g {

    private g() {
    }

    /**
     * Loads the people in the player's circles. All of them are on the first page, asked for with
     * a null page; any later page is empty.
     */
    public static PendingLoad a(d_2 client, String page) {
        client.checkConnected();
        b_2 people = new b_2(page == null ? d_2.friends() : Collections.<a_2>emptyList());
        return new PendingLoad(new com.google.android.gms.plus.c_2.a_2(0, people));
    }

    /** The signed-in player as a person. */
    public static a_2 a(d_2 client) {
        client.checkConnected();
        return new a_2(d_2.playerId(), d_2.playerName(), null);
    }

    /** A load whose result is ready; it reaches the callback as soon as one is set. */
    public static final class PendingLoad {

        private final com.google.android.gms.plus.c_2.a_2 result;

        PendingLoad(com.google.android.gms.plus.c_2.a_2 result) {
            this.result = result;
        }

        public void a(h<com.google.android.gms.plus.c_2.a_2> callback) {
            callback.a(result);
        }
    }
}
