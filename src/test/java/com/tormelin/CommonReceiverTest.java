/*
 * Checks that once the test application is up, a CommonReceiver is registered for the app's own
 * broadcast action, found through Robolectric's shadow of the application.
 */
package com.tormelin;

import android.app.Application;
import android.content.Intent;

import com.tormelin.common.BroadcastActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonReceiverTest {

    @Test
    public void registeredAtStartForTheAppsAction() {
        Application app = RuntimeEnvironment.getApplication();
        // The extra only fills out the intent; receivers are matched by the intent's action, not
        // by its extras.
        Intent intent = new Intent(BroadcastActions.getActionName(app)).putExtra("KEY_ADJUST_ID", "adj-1");
        assertTrue(shadowOf(app).getReceiversForIntent(intent).stream().anyMatch(r -> r instanceof CommonReceiver));
    }
}
