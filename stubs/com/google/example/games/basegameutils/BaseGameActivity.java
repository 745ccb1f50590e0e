// Stand-in for Play Games' sample BaseGameActivity (basegameutils): a FragmentActivity that owns
// the Play services API client. Sign-in completes at once when asked (d() connects and calls
// g()); sign-out disconnects and calls h(). The rest of the lifecycle is FragmentActivity's own.
package com.google.example.games.basegameutils;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.d_2;

public class BaseGameActivity extends FragmentActivity {

    private int requestedClients;
    private d_2 client;

    /** Sets the clients (a bit set) to sign in to; called from the subclass's constructor. */
    protected void a(int clients) {
        requestedClients = clients;
    }

    /** The API client. */
    public d_2 b() {
        if (client == null) {
            client = new d_2();
        }
        return client;
    }

    /** Whether the player is signed in. */
    public boolean c() {
        return client != null && client.d();
    }

    /** Begins sign-in, which succeeds at once unless no client was asked for. */
    public void d() {
        if (requestedClients == 0) {
            f();
            return;
        }
        b().connect();
        g();
    }

    /** Signs out if signed in. */
    public void e() {
        if (c()) {
            client.disconnect();
            h();
        }
    }

    /** Called when sign-in failed. */
    public void f() {
    }

    /** Called when sign-in succeeded. */
    public void g() {
    }

    /** Called when the player signed out. */
    public void h() {
    }
}
