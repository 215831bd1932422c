/*
 * Opens the language screen against a stub server, waits for a list of two languages, taps the
 * second row and confirms. It then checks that language id 2 is saved and that the app's strings
 * come from the applied pack. await polls a condition while letting the main looper and background
 * work run.
 */
package com.tormelin.mvp.changelanguage;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ProgramSteps;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.storage.StorageManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Checks up to 200 times, sleeping 25 ms and idling the main looper between checks, so for
     * about five seconds. It returns the last check instead of failing, leaving the assertion to
     * the caller.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    @Test
    public void switchLanguageStoresIdAndAppliesServedPack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeLanguageActivity.class);
        ActivityController<ChangeLanguageActivity> controller = Robolectric.buildActivity(ChangeLanguageActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.language_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
        // One more idle lets the list lay out its rows, so that getChildAt(1) is the second row's
        // view.
        ShadowLooper.idleMainLooper();
        ProgramSteps.tap(list.getChildAt(1));
        ProgramSteps.tap(controller.get().findViewById(R.id.sure));
        // The saved id is read with a default of -1, so a language that was never saved cannot
        // match 2.
        assertTrue(await(() -> StorageManager2.getInstance().getInt(LocaleManager.languageIdKey, -1) == 2));
        ShadowLooper.idleMainLooper();
        // The string is read from resources after the switch; the Spanish text shows the applied
        // pack is in effect.
        assertEquals("Cambiado con exito", controller.get().getString(R.string.switch_successfully));
    }
}
