// Stand-in for Google Play services' API client (obfuscated as common.api.d_2) and for the
// account data the Play Games and Google+ services keep on their servers. A client connects at
// once when asked; the account's data (player, unlocked achievements, best scores, friends) is
// kept here for the whole process, and tests or the start read and change it through the
// public static hooks below.
package com.google.android.gms.common.api;

import com.google.android.gms.plus.a.b.a_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class d_2 {

    private static String accountName;
    private static String playerId;
    private static String playerName;
    private static final LinkedHashSet<String> achievements = new LinkedHashSet<String>();
    private static final LinkedHashMap<String, Integer> scores = new LinkedHashMap<String, Integer>();
    private static final List<a_2> friends = new ArrayList<a_2>();

    static {
        reset();
    }

    private volatile boolean connected;

    /** Whether this client is connected (signed in). */
    public boolean d() {
        return connected;
    }

    /** Connects at once; called by BaseGameActivity when sign-in is asked for. */
    public void connect() {
        connected = true;
    }

    /** Disconnects; called by BaseGameActivity on sign-out. */
    public void disconnect() {
        connected = false;
    }

    /** Throws, as the real services do, when a call needs a connected client and this is not. */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    // ---- Hooks for tests and the start (and the account data the other stand-ins serve) ----

    /** Forgets everything: a fresh player with a new id, no achievements, scores or friends. */
    public static synchronized void reset() {
        playerId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        playerName = "Player";
        accountName = "player@example.com";
        achievements.clear();
        scores.clear();
        friends.clear();
    }

    /** Sets the signed-in player's id, display name and Google account name. */
    public static synchronized void setPlayer(String id, String displayName, String account) {
        playerId = id;
        playerName = displayName;
        accountName = account;
    }

    public static synchronized String playerId() {
        return playerId;
    }

    public static synchronized String playerName() {
        return playerName;
    }

    public static synchronized String accountName() {
        return accountName;
    }

    /** Adds a friend (someone in the player's circles). */
    public static synchronized void addFriend(String id, String name, String imageUrl) {
        friends.add(new a_2(id, name, imageUrl));
    }

    /** The player's friends, in the order added. */
    public static synchronized List<a_2> friends() {
        return new ArrayList<a_2>(friends);
    }

    /** Unlocks an achievement; unlocking it again changes nothing. */
    public static synchronized void unlock(String achievementId) {
        achievements.add(achievementId);
    }

    /** The unlocked achievements' ids, in unlock order. */
    public static synchronized List<String> achievements() {
        return new ArrayList<String>(achievements);
    }

    /** Submits a score; a leaderboard keeps the player's best (highest) score. */
    public static synchronized void submitScore(String leaderboardId, int score) {
        Integer best = scores.get(leaderboardId);
        if (best == null || score > best) {
            scores.put(leaderboardId, score);
        }
    }

    /** Each leaderboard's best submitted score, by leaderboard id. */
    public static synchronized Map<String, Integer> scores() {
        return new LinkedHashMap<String, Integer>(scores);
    }
}
