/*
 * Shared helpers for the Robolectric tests: a local HTTP server the app talks to, a wait that runs
 * the main looper until a condition holds, and a scripted Google sign-in.
 */
package com.galvevan.ics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvevan.ics.activities.ActivityLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import eduportal.EduPortalServer;

public class TestSupport {

    static HttpServer server;

    // The server stand-in on port 80, where stubs/hosts sends the app's host.
    public static void serverUp() throws Exception {
        // Starts only when none is running, so repeated calls keep the same server. Port 80
        // usually needs elevated rights on Unix-like systems.
        if (server == null) server = EduPortalServer.start(80);
    }

    public static void serverDown() {
        // stop(0) closes at once without waiting for open exchanges, and nulling the field lets
        // serverUp start a new server.
        if (server != null) server.stop(0);
        server = null;
    }

    public static void idleUntil(BooleanSupplier done) {
        // At most 200 rounds of 25 ms, about five seconds in all. It returns quietly on timeout,
        // so callers assert afterwards, and the sleep gives HTTP threads time to post back.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(25_000_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Signs in from the launcher with a Google account, as a user does; returns the finished login screen.
    public static Activity googleSignIn(String email) throws Exception {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btn_gmail_login).performClick();
        ShadowActivity shadow = shadowOf(login);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"42\",\"email\":\"" + email
                        + "\",\"givenName\":\"Ali\",\"familyName\":\"Khan\",\"photoUrl\":\"http://m.edu-portal.example/Images/none.png\","
                        + "\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"]}"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadow.receiveResult(signIn, Activity.RESULT_OK, result);
        // A successful sign-in finishes the screen. Otherwise this times out and returns the
        // screen still open.
        idleUntil(login::isFinishing);
        return login;
    }
}
