// Stand-in for Play Games' leaderboards API (obfuscated as games.b_2.j): scores go to the
// stand-in's account data (common.api.d_2); the leaderboard screens are plain intents whose
// actions name them (no app here answers them).
package com.google.android.gms.games.b_2;

import android.content.Intent;

import com.google.android.gms.common.api.d_2;

public final class j {

    /** Action of the all-leaderboards screen's intent. */
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    /** Action of one leaderboard's screen; the leaderboard id is in EXTRA_LEADERBOARD_ID. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private j() {
    }

    /** Submits a score to a leaderboard for the signed-in player. */
    public static void a(d_2 client, String leaderboardId, int score) {
        client.checkConnected();
        d_2.submitScore(leaderboardId, score);
    }

    /** The intent of the screen listing every leaderboard. */
    public static Intent a(d_2 client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    /** The intent of one leaderboard's screen. */
    public static Intent a(d_2 client, String leaderboardId) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
