package com.tormelin.home;

/**
 * State of the home float menu: whether its entries still check the zone config before they open
 * (turned off when the config failed to load).
 */
public class HomeMenuHelper {

    public interface OnActionListener {
        void onAction(String action);
    }

    private boolean checkDisabled;

    public void setCheckDisabled(boolean disabled) {
        checkDisabled = disabled;
    }

    public void release() {
        checkDisabled = false;
    }
}
