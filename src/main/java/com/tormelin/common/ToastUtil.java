package com.tormelin.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts from any thread with the application context. A text or string resource shows at the bottom for a
 * short time unless a gravity and duration are given; a new toast replaces the one showing.
 */
public class ToastUtil {
    private static Context context;
    private static Toast current;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** Shows the text; gravity 0 keeps the system place, a duration other than LENGTH_LONG is short. */
    public static void show(final CharSequence text, final int gravity, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    current.setGravity(gravity, 0, 0);
                }
                current.show();
            }
        });
    }

    public static void show(int resId, int gravity, int duration) {
        if (context != null) {
            show(context.getString(resId), gravity, duration);
        }
    }

    public static void show(CharSequence text) { show(text, 0, Toast.LENGTH_SHORT); }

    public static void show(int resId) { show(resId, 0, Toast.LENGTH_SHORT); }

    public static void showToast(CharSequence text) { show(text); }

    public static void showToast(int resId) { show(resId); }

    public static void showToast(CharSequence text, int gravity, int duration) { show(text, gravity, duration); }

    public static void showToast(int resId, int gravity, int duration) { show(resId, gravity, duration); }

    public static void showText(CharSequence text) { show(text); }

    public static void showText(CharSequence text, int gravity, int duration) { show(text, gravity, duration); }

    public static void showMessage(CharSequence text) { show(text); }

    public static void showToastText(CharSequence text) { show(text); }

    public static void showToastMessage(CharSequence text) { show(text); }

    public static void showError(CharSequence text) { show(text); }

    public static void showErrorMessage(CharSequence text) { show(text); }

    public static void showResponseMessage(CharSequence text) { show(text); }

    public static void showNotice(CharSequence text) { show(text); }

    public static void showWarning(CharSequence text) { show(text); }

    public static void showErrorCode(int code) { show("errorCode:" + code); }

    public static void showInfo(int resId) { show(resId); }

    public static void showSuccess(int resId) { show(resId); }

    public static void showTip(int resId) { show(resId); }

    public static void showRes(int resId) { show(resId); }

    public static void showResId(int resId) { show(resId); }

    public static void showResource(int resId) { show(resId); }

    public static void showToastRes(int resId) { show(resId); }

    public static void showLongToast(int resId) { show(resId, 0, Toast.LENGTH_LONG); }

    public static void showAt(int resId, int gravity, int duration) { show(resId, gravity, duration); }

    public static void showToastAt(CharSequence text, int gravity, int duration) { show(text, gravity, duration); }

    public static void showToastResAt(int resId, int gravity, int duration) { show(resId, gravity, duration); }

    public static void showToastWithGravity(int resId, int gravity, int duration) { show(resId, gravity, duration); }

    public static void showWithGravity(int resId, int gravity, int duration) { show(resId, gravity, duration); }
}
