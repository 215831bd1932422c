package com.tormelin.common.statusbar;

import com.tormelin.common.SmartBarUtils;

/** Status bar state. */
public class StatusBarHelper {
    /** True when the content draws under a translucent status bar. */
    public static boolean isTransparent() { return SmartBarUtils.isTranslucentApply(); }
}
