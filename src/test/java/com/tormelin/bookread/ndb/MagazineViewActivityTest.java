/*
 * Tests the magazine reader base through a minimal subclass. The subclass builds its own content
 * view with the ids the base looks up, then calls the base onCreate. It stubs the abstract hooks,
 * counts saveState calls and reports being on the first page of the first chapter. The base's
 * navigation, listen-mode, save and zoom behaviour is then observed through toolbar clicks,
 * started intents, the latest toast and the looper clock.
 */
package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.bookread.ndb.view.BaseLayerView;
import com.tormelin.setting.SettingAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The magazine reader base. No magazine reader of the app extends it yet, so a plain one on the
 * first page of its first chapter, with the views the base looks up, stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineViewActivityTest {

    public static class Magazine extends MagazineViewActivity {
        /**
         * Counts saveState calls so the test can tell when the base saves on pause.
         */
        int saves;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(this);
            int[] ids = {R.id.bottom_bar, R.id.menu_bar, R.id.status_bar_back_view, R.id.status_bar_read_btn,
                    R.id.status_bar_listen_btn, R.id.drag_layout, R.id.back_button, R.id.more_settings_button,
                    R.id.catalog_button, R.id.page_navigation_button};
            // The index picks the view type: 2 is an ImageView, 3 and 4 are ImageButtons, 5 is a
            // FrameLayout, 6 to 9 are Buttons, and 0 and 1 are plain Views. For example,
            // status_bar_listen_btn at index 4 becomes an ImageButton, which image() casts to.
            for (int i = 0; i < ids.length; i++) {
                View v = i == 2 ? new ImageView(this) : i < 5 && i > 2 ? new ImageButton(this)
                        : i == 5 ? new FrameLayout(this) : i > 5 ? new Button(this) : new View(this);
                v.setId(ids[i]);
                root.addView(v);
            }
            // The content view must exist before super.onCreate, which looks these ids up.
            setContentView(root);
            super.onCreate(savedInstanceState);
        }

        protected void onRefresh() {}
        protected boolean handleKeyEvent(int keyCode) { return false; }
        protected void saveState() { saves++; }
        protected BaseLayerView getLayerView() { return null; }
        protected void updateView() {}
        protected boolean isAtFirstChapter() { return true; }
        protected boolean isAtFirstPage() { return true; }
    }

    /**
     * Returns the resource id the listen button's drawable was created from, which tells the two
     * listen-mode icons apart.
     */
    private static int image(Magazine m) {
        return shadowOf(((ImageButton) m.findViewById(R.id.status_bar_listen_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toolbarOpensCatalogAndSettingsAndFirstPageStopsListenMode() {
        ActivityController<Magazine> c = Robolectric.buildActivity(Magazine.class,
                new Intent().putExtra("BookId", "7")).setup();
        Magazine m = c.get();
        assertEquals(R.drawable.ab_icon_listen_mode_2_drawable, image(m));

        m.findViewById(R.id.catalog_button).performClick();
        // True here because the catalog click left the navigation panel open.
        assertTrue(m.hideNavigationPanel());
        m.findViewById(R.id.page_navigation_button).performClick();
        // The second tap on the page navigation button closes what the first opened, so there is
        // nothing left to hide.
        m.findViewById(R.id.page_navigation_button).performClick();
        assertFalse(m.hideNavigationPanel());

        m.setSecondButtonActive();
        assertEquals(R.drawable.ab_icon_listen_mode_1_drawable, image(m));
        // On the first page of the first chapter the limit tip shows the already-first toast and
        // sets the listen icon back to mode 2.
        assertTrue(m.tryShowLimitTip());
        ShadowLooper.idleMainLooper();
        assertEquals(m.getString(R.string.ndb_alreadyfirst), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ab_icon_listen_mode_2_drawable, image(m));

        // Settings keep the book running: no save on the way out.
        m.findViewById(R.id.more_settings_button).performClick();
        assertEquals(SettingAll.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Pausing right after opening settings does not save while keepRunning holds.
        c.pause();
        assertEquals(0, m.saves);
        // With keepRunning cleared, the next pause saves, and the resume-pause cycle brings the
        // count to 1.
        m.keepRunning = false;
        c.resume().pause();
        assertEquals(1, m.saves);

        // restartActivity finishes this instance and starts a copy with the same BookId and
        // is_whole_mode set to 1.
        m.restartActivity();
        Intent again = shadowOf(m).getNextStartedActivity();
        assertTrue(m.isFinishing());
        assertEquals("7", again.getStringExtra("BookId"));
        assertEquals(1, again.getIntExtra("is_whole_mode", -1));
    }

    @Test
    public void zoomControlsHideFiveSecondsAfterLastUse() {
        Magazine m = Robolectric.buildActivity(Magazine.class).setup().get();
        // The first call leaves the zoom controls hidden; only the second shows them.
        m.showZoomControls();
        View zoom = m.getZoomControls();
        assertEquals(View.GONE, zoom.getVisibility());
        m.showZoomControls();
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // The call at four seconds restarts the hide delay. Four seconds later they are still
        // visible; one more second, five since the last call, hides them, which is 9 s after they
        // first showed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        m.showZoomControls();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, zoom.getVisibility());
    }
}
