/*
 * Robolectric tests of how a list screen reacts to the power mode stored in the "setting"
 * preferences before the activity is built. The first checks that a battery receiver is registered
 * after setup and that none is left after pausing. The second checks that leaving for home after
 * coming back from another screen returns the power mode to 0.
 */
package com.tormelin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tormelin.setting.power.SavePower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseListActivityTest {

    @Test
    public void powerSaveListScreenWatchesTheBatteryWhileResumed() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the value is stored before the activity
        // is built.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("power_mode", SavePower.POWER_MODE_SAVE).commit();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        ActivityController<BaseListActivity> list = Robolectric.buildActivity(BaseListActivity.class).setup();
        assertTrue(shadowOf(app).getReceiversForIntent(battery).stream().anyMatch(r -> r instanceof ListActivityBatteryReceiver));
        // A further resume and pause cycle must also end with no battery receiver registered for
        // the battery intent.
        list.pause().resume().pause();
        assertEquals(0, shadowOf(app).getReceiversForIntent(battery).size());

        // Power saving switched off: the next visit binds and registers nothing, so its pause has nothing to release.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("power_mode", 0).commit();
        list.resume().pause();
    }

    @Test
    public void homeAfterComingBackFromAnotherScreenRestoresTheSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("power_mode", SavePower.POWER_MODE_SAVE).commit();
        ActivityController<BaseListActivity> list = Robolectric.buildActivity(BaseListActivity.class).setup();
        list.get().startActivity(new Intent(app, BaseListActivity.class));
        list.pause().stop().restart().start().resume();
        // The low battery event and the refresh come before the pause, so the assertion shows
        // whether that pause undoes them.
        SavePower.getInstance().onBatteryLow();
        SavePower.getInstance().refresh();
        list.pause(); // home: the app is left with no screen opened
        assertEquals(0, SavePower.getInstance().getMode());
    }
}
