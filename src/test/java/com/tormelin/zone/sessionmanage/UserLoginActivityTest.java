/*
 * Registers an account from the sign-in screen, then signs in with a wrong and a right password
 * against a restarted stub server. The register button first opens a waiting screen and later the
 * register screen, whose intent is caught and built into a real activity. That activity returns
 * the new account id in its intent. A wrong password leaves no session and shows a toast, while
 * the right one finishes the sign-in screen with a session for that account.
 */
package com.tormelin.zone.sessionmanage;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tormelin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the sign-in screen sets a password on the account id; signing in then needs that password. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server restart and the null session make each run start with no accounts registered
        // and nobody signed in.
        StubServer.stop();
        StubServer.start();
        SessionManager.setSession(null);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        // A one-element array lets the lambda keep the latest intent across polls, since captured
        // locals must be effectively final.
        Intent[] started = new Intent[1];
        await(() -> { // the waiting screen opens first
            ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
            // Each poll takes the next started-for-result intent and keeps the last non-null one.
            // A waiting screen seen first is passed over until the register screen's intent
            // arrives.
            started[0] = r == null ? started[0] : r.intent;
            return started[0] != null && started[0].getComponent().getClassName().equals(UserRegisterActivity.class.getName());
        });
        Intent next = started[0];

        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.register_password)).setText("secret");
        register.findViewById(R.id.register_button).performClick();
        await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The new account id is read from the GetResult extra of the intent the register screen
        // was started with.
        String account = next.getStringExtra("GetResult");

        // Signing out and resetting toasts makes the wrong-password try start signed out and lets
        // the toast check see only its own message.
        SessionManager.setSession(null);
        ShadowToast.reset();
        logIn(login, account, "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getSession());

        logIn(login, account, "secret");
        await(login::isFinishing);
        // On success the sign-in screen finishes with result code 21842, and the session holds the
        // registered account.
        assertEquals(21842, shadowOf(login).getResultCode());
        assertEquals(account, SessionManager.getSession().getAccount());
    }

    private static void logIn(UserLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Polls up to 500 rounds of 100 ms looper time plus a 10 ms sleep; when the condition never
     * holds, the final assertTrue fails without a message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
