/*
 * Robolectric test of the colour setting screen. Tapping the background colour row starts the
 * scheme picker for a result, and a grid item picked there finishes the picker. The result handed
 * back then updates the demo panel and the SettingManager singleton. The singleton's static
 * instance field is cleared by reflection so that the stored value, not a cached object, is read
 * again.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.setting.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorSettingTest {

    /**
     * Builds the screen through create, start and resume with an explicit intent; a second call
     * reads the stored colour anew.
     */
    private ColorSetting open() {
        return Robolectric.buildActivity(ColorSetting.class, new Intent(RuntimeEnvironment.getApplication(), ColorSetting.class))
                .setup().get();
    }

    @Test
    public void pickedColourIsStoredAndShownInDemoPanel() {
        // Clearing the singleton first keeps an instance left by an earlier test from deciding the
        // colour.
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
        ColorSetting activity = open();
        ProgramSteps.tap(activity.findViewById(R.id.background_color_layout));
        // Robolectric records the startActivityForResult call instead of launching it, and its
        // intent is reused below to build the picker directly.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ColorSchemeDownloadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        ColorSchemeDownloadActivity schemes = Robolectric.buildActivity(ColorSchemeDownloadActivity.class, started.intent).setup().get();
        GridView grid = schemes.findViewById(R.id.scheme_grid);
        // Position 9 with id 9 is the scheme whose colour is the red checked below; the click
        // alone finishes the picker.
        grid.performItemClick(null, 9, 9);
        assertTrue(schemes.isFinishing());
        // The picker's result code is delivered with null data, so the colour checked next does
        // not travel in the result intent.
        shadowOf(activity).receiveResult(started.intent, shadowOf(schemes).getResultCode(), null);
        int red = Color.rgb(0xcd, 0x01, 0x01);
        assertEquals(red, ((TextDemoPanel) activity.findViewById(R.id.demo_image)).getTextColor());
        assertEquals(red, SettingManager.getInstance().getColor());
        ReflectionHelpers.setStaticField(SettingManager.class, "instance", null); // as after a restart
        assertEquals(red, ((TextDemoPanel) open().findViewById(R.id.demo_image)).getTextColor());
        // A later result with code 12 and no data must leave the stored red unchanged.
        shadowOf(activity).receiveResult(started.intent, 12, null);
        assertEquals(red, SettingManager.getInstance().getColor());
    }
}
