// Stand-in for Play Games' achievements API (obfuscated as games.b_2.g): unlocks go to the
// stand-in's account data (common.api.d_2); the achievements screen is a plain intent whose
// action names it (no app here answers it).
package com.google.android.gms.games.b_2;

import android.content.Intent;

import com.google.android.gms.common.api.d_2;

public final class g {

    /** Action of the achievements screen's intent. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private g() {
    }

    /** Unlocks an achievement for the signed-in player. */
    public static void a(d_2 client, String achievementId) {
        client.checkConnected();
        d_2.unlock(achievementId);
    }

    /** The intent of the achievements screen. */
    public static Intent a(d_2 client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
