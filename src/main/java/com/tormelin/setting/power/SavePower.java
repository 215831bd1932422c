package com.tormelin.setting.power;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.tormelin.setting.ModeSet;

/**
 * Power-save state of the screens. In power-save mode a low battery dims the window brightness;
 * the brightness it replaced is kept in the {@link ModeSet} and put back for a normal battery or
 * when the app is left.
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

    /** The replaced display settings, kept across activity restarts. */
    public static synchronized ModeSet getModeSet() {
        if (modeSet == null) {
            modeSet = new ModeSet();
        }
        return modeSet;
    }

    public static synchronized void setModeSet(ModeSet set) {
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
        if (mode != MODE_LOW_BATTERY) {
            restoreSystemSetting(activity, false);
            return;
        }
        if (activity == null) {
            return;
        }
        float current = activity.getWindow().getAttributes().screenBrightness;
        ModeSet set = getModeSet();
        if (set.brightness == -1 && current != LOW_BATTERY_BRIGHTNESS) {
            set.brightness = current < 0 ? -1 : Math.round(current * 255);
        }
        setBrightness(activity, LOW_BATTERY_BRIGHTNESS);
    }

    /** Puts the replaced brightness back; {@code resetMode} also ends low-battery mode. */
    public void restoreSystemSetting(Activity activity, boolean resetMode) {
        if (resetMode) {
            mode = pendingMode = MODE_NORMAL;
        }
        ModeSet set = getModeSet();
        setBrightness(activity, set.brightness >= 0 ? set.brightness / 255f
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** Like restoreSystemSetting; {@code keepModeSet} false also forgets the replaced settings. */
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
