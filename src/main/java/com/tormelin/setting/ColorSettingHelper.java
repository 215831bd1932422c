package com.tormelin.setting;

import android.app.Activity;
import android.view.KeyEvent;

import com.tormelin.bookread.text.textpanel.TextDemoPanel;

/**
 * Volume keys on the colour settings page change the text size, shown at once in the preview;
 * the preview follows skin changes and drops its bitmap when the page goes away.
 */
public class ColorSettingHelper {
    private static final int MAX_LEVEL = 24;
    private final Activity activity;
    private final TextDemoPanel demoPanel;

    public ColorSettingHelper(Activity activity, TextDemoPanel demoPanel) {
        this.activity = activity;
        this.demoPanel = demoPanel;
    }

    /** Returns true when the key changed the text size. */
    public boolean handleKeyDown(int keyCode) {
        int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 0;
        if (step == 0) {
            return false;
        }
        int level = Math.max(0, Math.min(MAX_LEVEL, SettingManager.getInstance().getTextSizeIndex() + step));
        SettingManager.getInstance().setTextSizeIndex(level);
        demoPanel.setTextsize(level + 12);
        demoPanel.invalidate();
        return true;
    }

    public void onResume() {
        demoPanel.loadSettings();
        demoPanel.invalidate();
    }

    public void onSkinChanged() {
        demoPanel.loadColors();
        demoPanel.invalidate();
    }

    public void onPause() {
        if (activity.isFinishing()) {
            SettingManager.getInstance().applySettings(activity);
        }
    }

    public void onDestroy() {
        demoPanel.releaseBitmap();
    }
}
