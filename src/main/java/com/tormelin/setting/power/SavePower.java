package com.tormelin.setting.power;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.tormelin.setting.ModeSet;

/**
 * Power-save state of the screens. In power-save mode a low battery dims the window brightness;
 * a normal battery, or leaving the app, hands brightness back to the system.
 */
public class SavePower {

    /** The value of the power mode setting that turns power saving on. */
    public static final int POWER_MODE_SAVE = 1;
    /** Message asking a screen's power handler to start its power-save work. */
    public static final int MSG_START = 1;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_LOW_BATTERY = 1;
    private static final float LOW_BATTERY_BRIGHTNESS = 0.2f;

    private static SavePower instance;
    private static ModeSet modeSet;

    private int mode = MODE_NORMAL;
    private int pendingMode = MODE_NORMAL;

    public static synchronized SavePower getInstance() {
        if (instance == null) {
            instance = new SavePower();
        }
        return instance;
    }

    /** The custom power-save settings kept across activity restarts. */
    public static ModeSet getModeSet() {
        return modeSet;
    }

    public static void setModeSet(ModeSet set) {
        modeSet = set;
    }

    public int getMode() {
        return mode;
    }

    public void onBatteryLow() {
        pendingMode = MODE_LOW_BATTERY;
    }

    public void onBatteryNormal() {
        pendingMode = MODE_NORMAL;
    }

    /** Takes over the mode last reported by the battery callbacks. */
    public void refresh() {
        mode = pendingMode;
    }

    public void applySetting(Activity activity) {
        applyMode(activity, mode);
    }

    public void applyMode(Activity activity, int mode) {
        setBrightness(activity, mode == MODE_LOW_BATTERY ? LOW_BATTERY_BRIGHTNESS
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** Gives the window brightness back to the system; {@code resetMode} also ends low-battery mode. */
    public void restoreSystemSetting(Activity activity, boolean resetMode) {
        if (resetMode) {
            mode = pendingMode = MODE_NORMAL;
        }
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** Like restoreSystemSetting; {@code keepModeSet} false also drops the saved custom settings. */
    public void restore(Activity activity, boolean resetMode, boolean keepModeSet) {
        restoreSystemSetting(activity, resetMode);
        if (!keepModeSet) {
            modeSet = null;
        }
    }

    private static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
