/*
 * Opens NotificationSettingActivity the way the program does: click the first row of SettingAll,
 * check the started intent, and build the screen from it. One test turns the sign push toggle off
 * and back on, and checks the stored setting and a reopened screen. The other turns system
 * notifications off in the shadow NotificationManager and checks that the link to the app's
 * notification settings shows and starts that settings action. It also checks that the link is
 * gone once notifications are back on.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.ScreenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the screen from the settings list, as the program does. */
    private NotificationSettingActivity open() {
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        // The rows are the content frame's first child, and row 0 must stay the notification entry
        // or the class assert below fails.
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 0, 0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationSettingActivity.class, intent).setup().get();
    }

    @Test
    public void toggleIsStoredAndSurvivesRestart() {
        NotificationSettingActivity activity = open();
        View button = activity.findViewById(R.id.everyday_sign_selected);
        // The toggle starts selected, so the push is on before any tap.
        assertTrue(button.isSelected());
        // The tap goes to the row container, while the state is read from its indicator view.
        ProgramSteps.tap(activity.findViewById(R.id.everyday_sign));
        assertFalse(button.isSelected());
        assertFalse(ScreenUtil.isSignPushEnabled());
        // A new screen reads the stored value, so the off state must survive reopening.
        assertFalse(open().findViewById(R.id.everyday_sign_selected).isSelected());
        // Tapping the indicator view itself turns the push back on, and the stored setting
        // follows.
        ProgramSteps.tap(button);
        assertTrue(ScreenUtil.isSignPushEnabled());
    }

    @Test
    public void linkToSystemSettingsShownOnlyWhileNotificationsAreOff() {
        // Visibility is read when the screen opens, so it is set before open(). The last line
        // opens a new screen for the same reason.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(false);
        NotificationSettingActivity activity = open();
        View link = activity.findViewById(R.id.to_open_notification);
        assertEquals(View.VISIBLE, link.getVisibility());
        ProgramSteps.tap(link);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(true);
        assertEquals(View.GONE, open().findViewById(R.id.to_open_notification).getVisibility());
    }
}
