package com.tormelin.mainutil.tutil;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormelin.frameutil.ScreenFrame;
import com.tormelin.util.DensityUtil;

/** Soft keyboard and repeated-tap helpers. */
public class UiUtils {
    /** False when the key acted less than intervalMs ago. */
    public static boolean isClickAllowed(int key, int intervalMs) { return ScreenFrame.checkState(key, intervalMs); }

    public static void hideSoftInput(View view) { DensityUtil.hideSoftInput(view); }

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
