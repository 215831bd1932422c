package com.tormelin.common;

import com.tormelin.changdulib.constant.AppConstants;

/** Toast entry points of the reader screens; each shows through {@link ToastUtil}. */
public class ToastHelper {
    /** Makes sure toasts have the application context. */
    public static void init() { ToastUtil.init(AppConstants.getContext()); }

    public static void show(CharSequence text) { ToastUtil.show(text); }

    public static void show(int resId) { ToastUtil.show(resId); }

    public static void show(CharSequence text, int gravity, int duration) { ToastUtil.show(text, gravity, duration); }

    public static void show(int resId, int gravity, int duration) { ToastUtil.show(resId, gravity, duration); }

    public static void showMessage(CharSequence text) { ToastUtil.show(text); }

    public static void showToast(CharSequence text) { ToastUtil.show(text); }

    public static void showToast(int resId, int gravity, int duration) { ToastUtil.show(resId, gravity, duration); }

    public static void showToastRes(int resId) { ToastUtil.show(resId); }

    public static void showRes(int resId, int gravity, int duration) { ToastUtil.show(resId, gravity, duration); }

    public static void showToastAt(int resId, int gravity, int duration) { ToastUtil.show(resId, gravity, duration); }

    public static void showToastText(CharSequence text, int gravity, int duration) { ToastUtil.show(text, gravity, duration); }
}
