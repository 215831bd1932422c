package com.tormelin.common.view;

import android.view.View;

public class ViewMeasureUtil {

    /** The height the view needs when laid out at exactly {@code width} pixels. */
    public static int measureHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
