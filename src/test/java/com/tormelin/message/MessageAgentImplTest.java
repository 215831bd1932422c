/*
 * Marks privacy as agreed, runs the app's consent check, and advances the main looper 2.1 s before
 * building the home screen. It then calls the push agent's registration callback with a token and
 * waits until the stub server has received a token under the key "0", which must be the same one.
 */
package com.tormelin.message;

import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;
import com.tormelin.storage.StorageManager2;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.tormelin.ProgramSteps.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageAgentImplTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** After consent the agent registers with Umeng; the token the SDK hands back reaches the server (41003). */
    @Test
    public void registeredTokenIsUploaded() throws Exception {
        StorageManager2.getPreferences().putBoolean("hasAgreePrivacyOnDialog", true);
        ApplicationInit.checkPrivacyAgreement();
        // Advancing the clock 2.1 s runs any tasks the consent check queued with delays up to that
        // length.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Robolectric.buildActivity(Changdu.class).setup();
        // The registration callback is taken from the agent and called directly with the token the
        // SDK would report.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegisterCallback().onSuccess("tok-1");
        waitFor(() -> StubServer.pushToken("0") != null);
        assertEquals("tok-1", StubServer.pushToken("0"));
    }
}
