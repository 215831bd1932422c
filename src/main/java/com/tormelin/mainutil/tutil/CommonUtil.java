package com.tormelin.mainutil.tutil;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.frameutil.ScreenFrame;
import com.tormelin.util.DensityUtil;

/** Small shared helpers of the shelf screens. */
public class CommonUtil {
    /** False when the key acted less than intervalMs ago. */
    public static boolean checkClickInterval(int key, int intervalMs) { return ScreenFrame.checkState(key, intervalMs); }

    public static int dipToPx(float dip) { return DensityUtil.dipToPx(dip); }

    /** The text shown with the shelf's book count. */
    public static String getShelfDescription() {
        return ResourceUtil.getString(R.string.shelf_count_description);
    }
}
