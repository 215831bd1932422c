/*
 * Static helpers for UI and device work: dp-to-pixel conversion, reading the Android ID, showing
 * and hiding the soft keyboard, a per-API-level device check for animations, click throttling and
 * a package-installed lookup. dpToPx and getAndroidId read FrameConstants.appContext, so that
 * field must be set before they run. showSoftInputDelayed reaches showSoftInput by posting to the
 * view's message queue.
 */
package com.tormelin.frame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.frameutil.ScreenFrame;

public class FrameUtils {

    public static int dpToPx(float dp) {
        // Uses the shared application context; if FrameConstants.appContext is still null this
        // throws NullPointerException.
        return dpToPxWithContext(FrameConstants.appContext, dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive input: 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28 px instead of the truncated 27. The cast truncates
        // toward zero, so negative dp values do not round the same way.
        return (int) (dp * scale + 0.5f);
    }

    public static String getAndroidId(){
        // Reads Settings.Secure.ANDROID_ID through the application context's resolver and returns
        // it as is; Settings.Secure.getString returns null when the setting is absent.
        String id = Settings.Secure.getString(FrameConstants.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        // A null view returns early above; the window token ties the hide request to the window
        // this view belongs to, and flag 0 adds no extra hide conditions.
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method manager reports itself active.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 对部分系统版本下的特定机型返回 false，其余返回 true
     */
    public static boolean isAnimationSafeDevice() {
        // Each block matches exactly one API level, so a listed name on any other level still
        // yields true. contains is a case-sensitive substring test and equalsIgnoreCase needs the
        // whole string, so a model code listed with contains matches even inside a longer MODEL
        // value.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            String buildModel = Build.MODEL;
            // The model is tested alone first and then with the device and remaining codes; both
            // branches return false, so the split does not change the result.
            if (buildModel.contains("ASUS_Z00ED")) {
                return false;
            }

            String buildDevice = Build.DEVICE;
            if (buildDevice.contains("ASUS_Z00ED") || buildModel.contains("Z008_1") || buildDevice.contains("Z008_1") || buildModel.contains("RCT6303W87DK") || buildDevice.contains("RCT6303W87DK")) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String buildModel = Build.MODEL;
            if (buildModel.contains("Z981")) {
                return false;
            }

            String buildDevice = Build.DEVICE;
            if (buildDevice.contains("Z981") || buildModel.contains("CPH1613") || buildDevice.contains("CPH1613") || buildModel.contains("GX8") || buildDevice.contains("GX8") || buildDevice.contains("r9s")) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            String buildModel = Build.MODEL;
            // This line has no braces, so only the return belongs to the if; the device checks
            // below run whenever this model test fails.
            if (buildModel.equalsIgnoreCase("Moto Z (2) Play"))
                return false;

            String buildDevice = Build.DEVICE;
            if (buildDevice.equalsIgnoreCase("Moto Z (2) Play") || buildDevice.contains("Z2+Play") || buildModel.contains("Moto Z2 Play") || buildDevice.contains("Moto Z2 Play")) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            String buildModel = Build.MODEL;
            String buildDevice = Build.DEVICE;
            // On this level most names are compared with both MODEL and DEVICE, while the '+'
            // variants are tested as substrings of DEVICE only.
            if (buildModel.equalsIgnoreCase("moto g(6) play")
                    || buildDevice.equalsIgnoreCase("moto g(6) play")
                    || buildModel.equalsIgnoreCase("moto g(6)")
                    || buildDevice.equalsIgnoreCase("moto g(6)")
                    || buildModel.contains("Moto g6")
                    || buildDevice.contains("Moto g6")
                    || buildModel.equalsIgnoreCase("Moto Z (2) Play")
                    || buildDevice.equalsIgnoreCase("Moto Z (2) Play")
                    || buildModel.equalsIgnoreCase("moto e6s")
                    || buildDevice.equalsIgnoreCase("moto e6s")
                    || buildDevice.contains("Z2+Play")
                    || buildDevice.contains("Z2 Play")
                    || buildDevice.contains("moto+e6")
                    || buildDevice.contains("moto+g6")
                    || buildDevice.contains("moto+g(6)")
                    || buildModel.contains("Moto Z2 Play")
                    || buildDevice.contains("Moto Z2 Play")
            ) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            String buildModel = Build.MODEL;
            String buildDevice = Build.DEVICE;
            // Exact names ignore case here, and the single contains check on DEVICE catches '+'
            // variants of one model.
            if (buildModel.equalsIgnoreCase("moto g(7) play")
                    || buildDevice.equalsIgnoreCase("moto g(7) play")
                    || buildDevice.contains("moto+g7")
                    || buildModel.equalsIgnoreCase("Moto G Turbo Edition")
                    || buildDevice.equalsIgnoreCase("Moto G Turbo Edition")
                    || buildModel.equalsIgnoreCase("LG Q60")
                    || buildDevice.equalsIgnoreCase("LG Q60")
                    || buildModel.equalsIgnoreCase("LG K41S")
                    || buildDevice.equalsIgnoreCase("LG K41S")
                    || buildModel.equalsIgnoreCase("K42")
                    || buildDevice.equalsIgnoreCase("K42")
                    || buildModel.equalsIgnoreCase("K52")
                    || buildDevice.equalsIgnoreCase("K52")
                    || buildModel.equalsIgnoreCase("AX1078")
                    || buildDevice.equalsIgnoreCase("AX1078")
            ) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            String buildModel = Build.MODEL;
            String buildDevice = Build.DEVICE;
            // Names listed twice only repeat a comparison; the result is the same once any test
            // matches.
            if (buildModel.equalsIgnoreCase("Galaxy A72")
                    || buildDevice.equalsIgnoreCase("Galaxy A72")
                    || buildModel.equalsIgnoreCase("Galaxy A30s")
                    || buildDevice.equalsIgnoreCase("Galaxy A30s")
                    || buildModel.equalsIgnoreCase("moto g(9)")
                    || buildDevice.equalsIgnoreCase("moto g(9)")
                    || buildDevice.contains("moto+g9")
                    || buildModel.equalsIgnoreCase("Galaxy A11")
                    || buildDevice.equalsIgnoreCase("Galaxy A11")
                    || buildModel.equalsIgnoreCase("Galaxy A71")
                    || buildDevice.equalsIgnoreCase("Galaxy A71")
                    || buildModel.equalsIgnoreCase("Galaxy A72")
                    || buildDevice.equalsIgnoreCase("Galaxy A72")
                    || buildModel.equalsIgnoreCase("Galaxy M51")
                    || buildDevice.equalsIgnoreCase("Galaxy M51")

                    || buildModel.contains("Redmi Note 8T")
                    || buildDevice.contains("Redmi Note 8T")
                    || buildModel.contains("ASUS_I002D")
                    || buildDevice.contains("ASUS_I002D")
            ) {
                return false;
            }
        }

        // Any API level outside the six checked above, and any unlisted device on those levels,
        // reaches here and returns true.
        return true;
    }

    public static boolean isClickAllowed(int key, int intervalMs) {
        // Passes the key and interval straight to ScreenFrame.checkState and returns its answer
        // unchanged.
        return ScreenFrame.checkState(key, intervalMs);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 0 requests no extra package details; an absent package throws
            // NameNotFoundException, which is logged and leaves isInstalled false.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logException(e);
        }
        return isInstalled;
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows only when the input method manager is accepting text, that is when some view holds
        // an input connection; SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        if (manager.isAcceptingText()) {
            manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void showSoftInputDelayed(final View view, long delayMillis) {
        if (view == null) {
            return;
        }

        // Running later through the view's queue gives the view time to take focus before
        // showSoftInput runs; a null view returns above without posting anything.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(view);
            }
        }, delayMillis);
    }
}
