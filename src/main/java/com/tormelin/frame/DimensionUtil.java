package com.tormelin.frame;

import android.content.res.Resources;

public class DimensionUtil {

    /** Dips to whole pixels with the system display density. */
    public static int a(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
