/*
 * Holds the reader page's four margins in pixels as shared static fields, each built from a dp
 * value in AppSettings plus, optionally, a notch inset. updateInsets fills the insets array from
 * the current display rotation and then calls refreshMargins, which recomputes all four margins.
 * Code that reads the margins sees new values only after one of these two methods has run.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.view.Surface;

import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;
import com.changu.android.compat.NotchCompat;

/**
 * 阅读页边距
 */
public class ReaderMargins {
    /**
     * Set once at class load from the settings alone, with no notch inset; later values come only
     * from refreshMargins.
     */
    public static int topMargin = AppUtil.dpToPxRounded(AppSettings.getInstance().getTopMargin());

    /**
     * Make a margin of the left content layout
     */
    public static int leftMargin = AppUtil.dpToPxRounded(AppSettings.getInstance().getLeftMargin());

    public static int rightMargin = AppUtil.dpToPxRounded(AppSettings.getInstance().getRightMargin());

    public static int bottomMargin = AppUtil.dpToPxRounded(AppSettings.getInstance().getBottomMargin());

    // 异形屏/刘海屏挖孔信息
    public static int[] insets = new int[4];


    /**
     * Returns the live array, so callers see later updates, and any writes they make change what
     * refreshMargins reads.
     */
    public static int[] getInsets() {
        return insets;
    }

    /**
     * 刷新异形屏/刘海屏挖孔
     */
    public static void updateInsets(Activity activity) {
        //异形屏/刘海屏挖孔重置
        insets[0] = 0;
        insets[1] = 0;
        insets[2] = 0;
        insets[3] = 0;

        // The insets are cleared first so that a new rotation, or a device without a notch, keeps
        // no inset from an earlier call.
        if (NotchCompat.hasNotch(activity)) {
            //异形屏/刘海屏挖孔信息获取
            int hightAndWith[] = new int[2];
            NotchCompat.getNotchSize(activity, hightAndWith);
            int insetWith = hightAndWith[1];

            int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Only the second value written by getNotchSize is used, and it goes on the one side
            // the rotation points to; the index order is left, top, right, bottom, matching
            // refreshMargins.
            switch (orientation) {
                case Surface.ROTATION_0:// 竖屏
                    insets[1] = insetWith;
                    break;
                case Surface.ROTATION_90:// 横屏90°
                    insets[0] = insetWith;
                    break;
                case Surface.ROTATION_180:
                    insets[3] = insetWith;
                    break;
                case Surface.ROTATION_270:
                    insets[2] = insetWith;
                    break;
            }
        }
        refreshMargins();
    }

    public static void refreshMargins() {
        //是否填充刘海
        boolean paddingNotch = AppSettings.getInstance().isPaddingNotch();
        int lp = 0;
        int rp = 0;
        int tp = 0;
        int bp = 0;

        // Insets are added only when notch padding is on and the notch mode is nonzero; for
        // example, a top inset of 80 px with a 24 px top setting gives a topMargin of 104.
        if (paddingNotch && AppSettings.getInstance().getNotchMode() != 0) {
            lp = insets[0];
            rp = insets[2];
            tp = insets[1];
            bp = insets[3];
        }

        topMargin = tp + AppUtil.dpToPxRounded(AppSettings.getInstance().getTopMargin());
        //Make a margin of the left content layout
        leftMargin = lp + AppUtil.dpToPxRounded(AppSettings.getInstance().getLeftMargin());

        rightMargin = rp + AppUtil.dpToPxRounded(AppSettings.getInstance().getRightMargin());

        bottomMargin = bp + AppUtil.dpToPxRounded(AppSettings.getInstance().getBottomMargin());
    }
}
