/*
 * Collects static helpers for an Android reading app: unit conversion, soft keyboard control, date
 * parsing and formatting, reading parameters out of action strings and query text, building
 * request URLs, device and install checks, and small flags kept in StorageManager2 or
 * SharedPreferences. Many methods read ApplicationInit.appContext, so that context must be set
 * before they are called. Shared mutable state is small: the screenSize cache that
 * getScreenSize(Activity) fills and getDisplaySize reads, the runningCount counter, the public
 * state value, and the hostMappings table that mapUrlHost reads under the same class lock that
 * setHostMap and parseAndStoreHosts take to replace it. The one-line methods near the end forward
 * to these helpers under other names, so a change to a helper also changes every alias that calls
 * it.
 */
package com.tormelin.mainutil.tutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import app.storage.StorageUtils;

import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.bookplayer.AppFlags;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.epub.EpubRechargeActivity;
import com.tormelin.bookread.epub.EpubUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;
import com.tormelin.changdulib.LocaleUtil;
import com.tormelin.changdulib.util.DeviceUtil;
import com.tormelin.changdulib.util.DeviceUtils;
import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.RandomUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageSize;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frame.FrameUtils;
import com.tormelin.frameutil.ActivityUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.frameutil.ScreenFrame;
import com.tormelin.home.AdInfo;
import com.tormelin.home.Changdu;
import com.tormelin.home.HomeHelper;
import com.tormelin.mainutil.DateFormats;
import com.tormelin.mainutil.mutil.PrettyDateFormat;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.recharge.RechargeSuccessActivity;
import com.tormelin.sdkpush.PushManager;
import com.tormelin.setting.AppSettings;
import com.tormelin.storage.StorageEditor;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionExecutor;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleHelper;
import com.ralmetix.util.PayUtil;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 应用级别的工具类
 */
public class AppUtil {

    /**
     * Finds the first actionid parameter that follows a '?' or '&' and returns its value, or ""
     * when there is none. The whole input is lowercased before matching, so the key matches in any
     * case but the value also comes back lowercased: "x?ActionId=AB&y=1" gives "ab". A null
     * argument fails at toLowerCase with a NullPointerException.
     */
    public static String extractActionId(String ndResId) {
        // Group 1 is the '?' or run of '&' before the key, group 2 the key itself and group 3
        // everything after '=' up to the next '&' or the end of the text.
        String str = "(\\?|&+)(actionid)=([^&]*)";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(ndResId.toLowerCase());

        String actionId = "";
        if (matcher.find()) {
            actionId = matcher.group(3);// 得到value
        }

        return actionId;
    }

    /**
     * Values for the public state field; needResetPreferences compares that field with STATE_DONE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;

    /**
     * SharedPreferences file that holds the purchase-hint flags; PURCHASE_NO_HINT_KEY below is
     * their key prefix, extended with the account name by getUserDataKey when a user is logged in.
     */
    public static final String USERDATA_PREF_NAME = "USERDATA";
    public static final String PURCHASE_NO_HINT_KEY = "ro_purchasenohint";
    /**
     * Key under which recordRunningCount keeps its counter in the "SYSTEM_SETTING" preferences
     * file.
     */
    public static final String RUNNING_COUNT_KEY = "code_Running_count";

    /**
     * Number of echo requests that pingDomain passes to pingHost.
     */
    public static final int PING_COUNT = 4;

    /**
     * Rotation multiple used by createShakeAnimatorDefault, giving swings of plus or minus 3
     * degrees.
     */
    private static final int DEFAULT_LEVEL = 1;

    /**
     * The class has only static members; the private constructor keeps it from being instantiated.
     */
    private AppUtil() {
    }

    /**
     * Calls formatSmartDate without the line-break option; when the text fails the default parse
     * and is read by the fallback parser, formatSmartDate shows the time whatever shouldAppendTime
     * says.
     */
    public static String formatRelativeDate(String dateString, boolean shouldAppendTime) {
        return formatSmartDate(dateString, shouldAppendTime, false);
    }

    /**
     * 是否首次获得广告
     */
    public static boolean isFirstAdToday() {
        // Reads the instant stored by saveFirstAdTime, 0 when never stored, and returns true when
        // it falls on today's calendar date in the default time zone. A missing value is the
        // epoch, whose date is not today, so the result is false until saveFirstAdTime runs.
        long lastTime = StorageManager2.getDefault().getLong("firstAd_time", 0);
        Date day = new Date(System.currentTimeMillis());
        Date todayOld = new Date(lastTime);

        // Formatting both instants as year/month/day text and comparing the strings ignores the
        // time of day; two instants a minute apart on either side of midnight give different
        // strings.
        SimpleDateFormat data = new SimpleDateFormat("yyyy/MM/dd");
        String day1 = data.format(day);
        String day2 = data.format(todayOld);
        if (day1.equals(day2))
            return true;
        else
            return false;
    }

    /**
     * 分享文字分享
     *
     * @param mActivity
     * @param text
     * */
    public static void shareText(Activity mActivity, String title, String text) {
        // A plain-text send intent: title goes in the subject extra and text in the body; wrapping
        // it in a chooser makes the user pick a target app each time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getResources().getString(R.string.share_chooser_title)));// 自定义titleview
    }

    /**
     * Returns "" until saveAdInfo has stored a value under the same "adinfo" key.
     */
    public static String getAdInfo() {
        return StorageManager2.getDefault().getString("adinfo", "");
    }

    public static void saveAdInfo(String adInfo) {
        StorageManager2.getDefault().putString("adinfo", adInfo);
    }


    public static boolean isWeChatInstalled() {
        // Checks one fixed package name through isAppInstalled with the application context.
        return isAppInstalled(ApplicationInit.appContext, "com.tencent.mm");
    }

    public static void showKeyboard(final Context context, final View view, boolean directReturn) {
        if (context == null || view == null) {
            return;
        }
        // Asks the input method to show the keyboard for the view and then also toggles the soft
        // input; both calls run whether or not directReturn is set.
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // With directReturn the view requests focus 250 ms later; posting to the view's queue runs
        // the request on the UI thread after the keyboard calls above. The captured view was
        // already checked for null at the top.
        if (directReturn) {
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (view != null)
                        view.requestFocus();
                }

            }, 250);
        }
    }

    /****
     * 获取包的信息
     */
    public static int getAppVersionCode() {
        // Returns a small protocol number rather than the installed version code: 5 when
        // versionCode lies in [1800, 1900), otherwise 6. A failed package lookup uses 1901, which
        // gives 6; for example 1850 gives 5 and 2000 gives 6. appendResolution sends this value as
        // ver.
        int versionCode;
        try {
            PackageInfo packagInfo = ApplicationInit.appContext.getPackageManager().getPackageInfo(ApplicationInit.appContext.getPackageName(), 0);
            versionCode = packagInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            versionCode = 1901;
        }
        return versionCode < 1900 && versionCode >= 1800 ? 5 : 6;
    }

    /**
     * 获取日间或夜间的颜色名称
     *
     * @return
     */
    public static String getDayNightColorLabel() {
        // Builds "<day or night label>_<custom color label>" from string resources, taking the day
        // label while AppSettings reports day mode; restoreThemeColor and isCustomColor recognise
        // the same two combined forms.
        return ApplicationInit.appContext.getString(AppSettings.getInstance().isDayMode() ? R.string.set_label_day : R.string.set_label_night) + "_" + ApplicationInit.appContext.getString(R.string.custom_color);
    }

    /**
     * 是否硬件加速
     *
     * @return 是否硬件加速
     */
    public static boolean isHardwareAccelerated(View v) {
        // Calls View.isHardwareAccelerated reflectively on Honeycomb and later. A null view, an
        // older OS, a missing method or any failure during the call all leave the result false.
        boolean hardwareAccelerated = false;
        if (v != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method isHardwareAcceleratedMethod;
                isHardwareAcceleratedMethod = View.class.getMethod("isHardwareAccelerated");
                hardwareAccelerated = (Boolean) isHardwareAcceleratedMethod.invoke(v);
            } catch (NoSuchMethodException noSuchMethodException) {
                // Older OS, no HW acceleration anyway
                LogUtil.d("** Older OS, no HW acceleration anyway! **");
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        return hardwareAccelerated;
    }

    /**
     * 通过反射为窗口开启硬件加速
     */
    public static void enableHardwareAcceleration(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // FLAG_HARDWARE_ACCELERATED is a static field, and reflection ignores the object
                // passed to getInt for static fields, so the params instance only fills that
                // argument. Passing the flag as both value and mask sets that one bit and leaves
                // the other window flags as they were.
                int flag = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED").getInt(params);
                window.setFlags(flag, flag);
            } catch (Exception e) {
                LogUtil.d("** Older OS, no HW acceleration anyway! **");
            }
        }
    }

    /**
     * Hands the view to FrameUtils.showSoftInput; nothing else happens here.
     */
    public static void recycleView(View v) {
        FrameUtils.showSoftInput(v);
    }

    /**
     * 获取设备标识
     */
    public synchronized static String getDeviceIdentifier(Context ctx) {
        // Being synchronized static, this holds the AppUtil.class lock, the same lock taken by
        // appendSessionParams, storeUserToken, mapUrlHost and the host-map writers, so these calls
        // never run at the same time.
        return DeviceUtil.getDeviceId(ctx);
    }

    /**
     * Maps either combined day or night label back to the plain custom color name and returns any
     * other value unchanged; a null argument comes back as null because both equals calls see null
     * and return false.
     */
    public static String restoreThemeColor(String str) {
        String customColor = ApplicationInit.appContext.getString(R.string.custom_color);
        String setColorDay = ApplicationInit.appContext.getString(R.string.set_label_day) + "_" + customColor;
        String setColorNight = ApplicationInit.appContext.getString(R.string.set_label_night) + "_" + customColor;
        if (setColorDay.equals(str) || setColorNight.equals(str)) {
            return customColor;
        } else {
            return str;
        }
    }

    /**
     * 是否为自定义颜色名称（包括日间、夜间）
     */
    public static boolean isCustomColor(String str) {
        // A null name is not custom; otherwise the plain custom color name and both combined day
        // and night forms count.
        boolean isCustom = false;
        if (str != null) {
            String customColor = ApplicationInit.appContext.getString(R.string.custom_color);
            String setColorDay = ApplicationInit.appContext.getString(R.string.set_label_day) + "_" + customColor;
            String setColorNight = ApplicationInit.appContext.getString(R.string.set_label_night) + "_" + customColor;
            if (str.equals(customColor) || str.equals(setColorDay) || str.equals(setColorNight)) {
                isCustom = true;
            }
        }
        return isCustom;
    }

    /**
     * 加载so文件库
     *
     * @param pName so文件名
     */
    public static boolean loadNativeLibrary(String pName) {
        // An UnsatisfiedLinkError, raised when the library is missing or can't be linked, turns
        // into false; other throwables, such as a NullPointerException for a null name, still
        // reach the caller.
        try {
            System.loadLibrary(pName);
            return true;
        } catch (UnsatisfiedLinkError e2) {
            return false;
        }
    }

    public static void setViewDelay(View view, long delayMillis) {
        // Forwards to FrameUtils.showSoftInputDelayed with the view and delay.
        FrameUtils.showSoftInputDelayed(view, delayMillis);
    }

    /**
     * Real screen size cache. Only getScreenSize(Activity) assigns it, once, and getDisplaySize
     * returns it from then on; nothing here resets it, so it keeps the size and orientation of the
     * first measurement.
     */
    static int[] screenSize;

    /**
     * Returns the value of the first bookid parameter, with the key matched in any case and the
     * value kept as written, or "" when there is none. When the text parses as an NdAction only
     * its parameter part is searched; "a=1&BookId=X9" gives "X9".
     */
    public static String extractBookId(String nd_str) {
        if (nd_str == null || nd_str.equals(""))
            return "";
        NdActionHandler.NdAction ndAction = NdActionHandler.NdAction.parse(nd_str);

        if (ndAction != null) {
            nd_str = ndAction.getParameters();
        }

        String[] ndStrings = nd_str.split("&");
        String bookId = "";
        for (int i = 0; i < ndStrings.length; i++) {
            if (ndStrings[i].toLowerCase().startsWith("bookid=")) {
                // 7 is the length of "bookid=", so the value starts right after the '='.
                bookId = ndStrings[i].substring(7);
                break;
            }
        }

        return bookId;
    }

    /**
     * 获取屏幕显示的实际尺寸, 包括屏底虚拟按键
     *
     * @return
     */
    public static int[] getScreenSize(Activity activity) {
        // The array is built only on the first call; later calls return that same array, even from
        // another Activity or after rotation. On API 17 and later getRealSize includes system bars
        // such as the navigation bar; older versions read display metrics, which can leave them
        // out. A NoSuchMethodError leaves {0, 0} in the cache.
        if (screenSize == null) {
            screenSize = new int[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point point = new Point();
                try {
                    activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                    screenSize[0] = point.x;
                    screenSize[1] = point.y;
                } catch (NoSuchMethodError noSuchMethodError) {
                    LogUtil.info("it can't work");
                }
            } else {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                screenSize[0] = dm.widthPixels;
                screenSize[1] = dm.heightPixels;
            }
        }
        return screenSize;
    }

    public static final String toSafeString(String source) {
        // Forwards to DeviceUtil.toSafeString.
        return DeviceUtil.toSafeString(source);
    }

    /**
     * 如果激活状态才显示软键盘
     */
    public static void showKeyboardIfActive(View view) {
        if (view == null) {
            return;
        }
        // Shows the keyboard only while the input method reports an active view; a null view
        // returns early.
        InputMethodManager inputMgr = (InputMethodManager) ApplicationInit.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr.isActive()) {
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 清除焦点并隐藏软键盘
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            // Focus is cleared before hiding. Hiding goes by the view's window token, which is
            // null while the view is not attached to a window.
            view.clearFocus();
            InputMethodManager inputMgr = (InputMethodManager) ApplicationInit.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInputSafely(View view) {
        if (view != null) {
            // Null views are skipped before FrameUtils.hideSoftInput is called.
            FrameUtils.hideSoftInput(view);
        }
    }

    /**
     * 取最后一个'/'之前的那一段路径
     */
    public static final String getLastPathSegment(final String uri) {
        // Returns the segment before the last '/', not the last segment itself: "a/b/c.txt" gives
        // "b", "a/b" gives "a", and empty text or text without '/' gives "".
        if (StringUtil.isEmpty(uri)) {
            return "";
        }
        int last = uri.lastIndexOf("/");
        if (last > -1) {
            String str = uri.substring(0, last);
            last = str.lastIndexOf("/");
            return str.substring(last + 1);
        } else {
            return "";
        }
    }

    /**
     * 网络请求增加分辨率传递字段
     *
     * @param url
     * @return
     */
    public static String appendResolution(String url) {
        // Appends "&resolution=WxH" from getDisplaySize, e.g. "&resolution=1080x1920", and "&ver="
        // with getAppVersionCode (5 or 6) only when the URL has no "&ver=" yet. Both pairs start
        // with '&', so the URL should already hold a query.
        StringBuffer b = new StringBuffer(url);
        // url resolution
        int[] wh = getDisplaySize();
        String resolution = wh[0] + "x" + wh[1];
        b.append("&resolution=");
        b.append(resolution);

        if (!url.contains("&ver=")) {
            b.append("&ver=");
            b.append(getAppVersionCode());
        }
        return b.toString();
    }

    public static void openUrl(Activity activity, String googleUrl, boolean haslogin) {
        // Empty or null text does nothing.
        if (TextUtils.isEmpty(googleUrl)) return;
        // NdActionExecutor gets the first try; when it handles the text, no browser or other app
        // is opened.
        if (NdActionExecutor.getInstance(activity).execute(googleUrl, haslogin)) return;
        if (googleUrl.startsWith("www.")) {
            googleUrl = "https://" + googleUrl;
        }
        if (googleUrl.startsWith("https://") || googleUrl.startsWith("http://")) {
            // http and https links open in ShowInfoBrowserActivity with the URL run through
            // UrlUtil.processUrl and placed in "code_visit_url", the same extra openStyleActivity
            // uses.
            Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
            intent.putExtra("code_visit_url", UrlUtil.processUrl(activity, googleUrl));
            activity.startActivity(intent);
        } else {
            // Any other scheme goes to whatever app handles ACTION_VIEW for it. The application-id
            // extra lets a browser tie the page to this package's window; a missing handler is
            // only logged.
            Uri uri = Uri.parse(googleUrl);
            Intent readerIntent = new Intent(Intent.ACTION_VIEW, uri);
            readerIntent.putExtra("com.android.browser.application_id", activity.getPackageName());
            try {
                activity.startActivity(readerIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAppMode(int mode) {
        // Forwards the mode to DeviceUtil.setAppMode.
        DeviceUtil.setAppMode(mode);
    }

    /**
     * Returns the URL-decoded value of the first segment whose key is bookname, jname, cartoonname
     * or name, matched in any case, or null when input is empty or nothing matches. Segments are
     * scanned in order and the first one matching any key wins, so "name=A&bookname=B" gives "A".
     * URLDecoder turns '+' into a space and %XX escapes into characters.
     */
    public static String extractBookName(String nd_str) {
        String bookname = null;
        if (nd_str == null || nd_str.equals("")) {
            return bookname;
        }
        NdActionHandler.NdAction ndAction = NdActionHandler.NdAction.parse(nd_str);

        if (ndAction != null) {
            nd_str = ndAction.getParameters();
        }
        if (nd_str == null) {
            return bookname;
        }
        String[] ndStrings = nd_str.split("&");

        for (int i = 0, arrayLength = ndStrings.length; i < arrayLength; i++) {
            if (ndStrings[i].toLowerCase().startsWith("bookname=")) {
                // 9, 6, 12 and 5 below are the lengths of "bookname=", "jname=", "cartoonname="
                // and "name=", so each value starts just after its '='.
                bookname = URLDecoder.decode(ndStrings[i].substring(9));
                if (bookname == null) {
                    bookname = ndStrings[i].substring(9);
                }
                break;
            } else if (ndStrings[i].toLowerCase().startsWith("jname=")) {
                bookname = URLDecoder.decode(ndStrings[i].substring(6));
                if (bookname == null) {
                    bookname = ndStrings[i].substring(6);
                }
                break;
            } else if (ndStrings[i].toLowerCase().startsWith("cartoonname=")) {
                bookname = URLDecoder.decode(ndStrings[i].substring(12));
                if (bookname == null) {
                    bookname = ndStrings[i].substring(12);
                }
                break;
            } else if (ndStrings[i].toLowerCase().startsWith("name=")) {
                // In this branch the raw value is stored before decoding, so a malformed escape
                // such as a trailing '%' is caught and logged and the raw text is returned; in the
                // three branches above the same IllegalArgumentException reaches the caller.
                try {
                    bookname = ndStrings[i].substring(5);
                    bookname = URLDecoder.decode(bookname);
                    if (bookname == null) {
                        bookname = ndStrings[i].substring(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return bookname;
    }

    public static final String BACKSLASH = "\\";
    public static final String TOKEN_MARK = "n7=7=7d";
    public static final String CONFIG_STRING = AppConfig.CONFIG_STRING;

    /**
     * Public and written without synchronization; compared with the STATE_* constants, for example
     * by needResetPreferences.
     */
    public static int state = 0;
    /**
     * -1 means the stored count has not been read in this process yet; recordRunningCount reads it
     * from preferences on its first call and keeps it here afterwards.
     */
    private static int runningCount = -1;
    public static String defaultCode = "444553";

    /**
     * 获取屏幕尺寸
     */
    public static int[] getDisplaySize() {
        // Returns the cached real size once getScreenSize(Activity) has run; before that, a new
        // array from the application's display metrics, which is not cached. In the first case the
        // caller gets the shared cache itself, so writing into the returned array changes later
        // results.
        if (screenSize != null)
            return screenSize;
        Context context = ApplicationInit.appContext;
        int[] size = new int[2];

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }


    /**
     * 特定机型隐藏导航栏
     */
    public static void fixNavigationBar(View view) {
        // Only these two exact model strings get the navigation bar hidden.
        String androidModel = Build.MODEL;
        if (androidModel.equals("M040") || androidModel.equals("M351")) {
            hideNavigation(view);
        }
    }

    /**
     * 通过反射隐藏导航栏
     */
    public static void hideNavigation(View view) {
        try {
            // Calls setSystemUiVisibility reflectively with SYSTEM_UI_FLAG_HIDE_NAVIGATION alone,
            // which replaces any other system UI flags set on the view; failures are logged.
            Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);
            setSystemUiVisibility.invoke(view, View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").get(null));
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * sp转px
     */

    public static float spToPx(float sp) {
        // Scaled pixels follow the user's font scale as well as density: 14 sp at density 3 with
        // font scale 1 gives 42 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, ApplicationInit.appContext
                        .getResources().getDisplayMetrics());

    }

    /**
     * General form of extractBookId: the key is matched in any case, the value returned as
     * written, and "" comes back for empty input, an empty key or no match. With key "siteId",
     * "a=1&SITEID=7" gives "7".
     */
    public static String extractQueryParam(String nd_str, String querykey) {
        if (nd_str == null || nd_str.equals("") || TextUtils.isEmpty(querykey))
            return "";
        NdActionHandler.NdAction ndAction = NdActionHandler.NdAction.parse(nd_str);
        if (ndAction != null) {
            nd_str = ndAction.getParameters();
        }
        if (TextUtils.isEmpty(nd_str)) {
            return "";
        }
        String[] ndStrings = nd_str.split("&");
        for (int i = 0; i < ndStrings.length; i++) {
            if (ndStrings[i].toLowerCase().startsWith(querykey.toLowerCase() + "=")) {
                // The value starts after querykey.length() + 1 characters, the key plus its '='.
                return ndStrings[i].substring(querykey.length() + 1);
            }
        }
        return "";
    }

    /**
     * 获取设备标识
     *
     * @return
     */
    public static String getDeviceIdShortcut() {
        Context c = ApplicationInit.appContext;
        // Forwards to getDeviceIdentifier with the application context.
        return getDeviceIdentifier(c);
    }

    public static void reportUrlReplace(String replaceUrl, String shouldReplaceUrl) {
        // Sends the analytics event "url_replace_count" with the replacement host, network type,
        // model, raw versionCode ("0" when the lookup fails) and the actionid of the replaced URL.
        // shouldReplaceUrl must not be null, since extractActionId lowercases it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("host", replaceUrl);
        map.put("network", getNetworkType());
        map.put("model", Build.MODEL);
        String version = "0";
        try {
            PackageInfo packagInfo = ApplicationInit.appContext.getPackageManager().getPackageInfo(ApplicationInit.appContext.getPackageName(), 0);
            version = String.valueOf(packagInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("version", version);
        map.put("ActionId", extractActionId(shouldReplaceUrl));
        Analytics.onEvent(ApplicationInit.appContext, "url_replace_count", map);
    }

    /**
     * 将sp值转换为px值
     *
     * @param context  context
     * @param dpValue  dpValue
     * @return
     */
    @Deprecated
    public static float spToPxCompat(Context context, float dpValue) {
        // The value is converted with COMPLEX_UNIT_SP, so the font scale applies, using the
        // caller's context rather than the application's.
        return (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, dpValue, context.getResources()
                        .getDisplayMetrics()));
    }

    /**
     * 获取icons的大小
     */
    public static int getIconSizePx() {
        // 19 dp rounded to the nearest pixel: density 2 gives 38.5, truncated to 38; density 3
        // gives 57.
        final float ONE_DIP = 19F;
        return (int) (AppUtil.dpToPx(ONE_DIP) + 0.5f);
    }

    /**
     * dip转px, 没有Context时原样返回
     */
    public static float dpToPx(float dp) {
        Context appContext = ApplicationInit.appContext;
        // Without appContext the value comes back unchanged, as if density were 1.
        return appContext != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics()) : dp;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10.6 gives
        // 11 and 10.4 gives 10.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static int dpToPxRounded(float dp) {
        // Conversion done by FrameUtils with the application context.
        return FrameUtils.dpToPxWithContext(ApplicationInit.appContext, dp);
    }

    public static int dipToPx(Context context, float dipValue) {
        // Uses density only, so the font scale does not apply: 10 at density 1.5 gives 15.5,
        // truncated to 15.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取设备唯一ID，可以自定义传入 Context
     *
     * @return
     */
    public static String getDeviceIdFor(Context appContext) {
        // Forwards to the synchronized getDeviceIdentifier, so it also waits for the class lock.
        return AppUtil.getDeviceIdentifier(appContext);
    }

    /**
     * Runs the system ping binary for count echo requests and returns all its standard output
     * lines, each ending in '\n'. readLine blocks until ping exits, so the call lasts about count
     * seconds or longer and belongs off the UI thread. An IOException, such as a missing binary,
     * gives "". The finally block closes the reader and destroys the process on every path.
     */
    public static String pingHost(String host, int count) {
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", String.valueOf(count), String.valueOf(host)});
            InputStream inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer result = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line + '\n');
            }
            reader.close();
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    /**
     * Same as spToPx, except that without appContext the value comes back unchanged.
     */
    public static float spToPxSafe(float sp) {
        Context appContext = ApplicationInit.appContext;
        return appContext != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, appContext.getResources().getDisplayMetrics()) : sp;
    }

    /**
     * 获取渠道ID
     *
     * @param appContext appContext
     * @return 渠道ID, 取不到时使用默认渠道
     */
    public static String getChannelName(Context appContext) {
        // A channel id that DeviceUtil reports as empty or null is replaced by the default from
        // resources.
        String channelId = DeviceUtil.getChannelId(appContext);
        if (StringUtil.isEmpty(channelId)) {
            channelId = ResourceUtil.getString(R.string.default_changdu_channel_id);
        }

        return channelId;
    }

    /**
     * 拼接为session后的参数
     *
     * @param url
     * @return
     */
    public synchronized static String appendSessionParams(String url) {
        // Appends sessionId only when a device id exists, then MobileKey with the raw subscriber
        // id and sign with its MD5 from NetWriter, then ver and mt=4. A URL ending in '?' gets its
        // first pair without '&': with device id D and subscriber id S, "u?" becomes
        // "u?sessionId=D&MobileKey=S&sign=<md5 of S>&ver=V&mt=4". ver is added even when the URL
        // already has one.
        StringBuffer b = new StringBuffer(url);
        if (AppUtil.getDeviceIdFor(ApplicationInit.appContext) != null) {
            String session = AppUtil.getDeviceIdFor(ApplicationInit.appContext);
            if (url.endsWith("?")) {
                b.append("sessionId=");
                b.append(session);
            } else {
                b.append("&sessionId=");
                b.append(session);
            }
            String subscriberID = DeviceInfo.getSubscriberId();
            String mobileKeyMd5 = NetWriter.getMd5String(subscriberID);
            b.append("&MobileKey=");
            b.append(subscriberID);
            b.append("&sign=");
            b.append(mobileKeyMd5);
        } else {
            String subscriberID = DeviceInfo.getSubscriberId();
            String mobileKeyMd5 = NetWriter.getMd5String(subscriberID);
            if (url.endsWith("?")) {
                b.append("MobileKey=");
                b.append(subscriberID);
            } else {
                b.append("&MobileKey=");
                b.append(subscriberID);
            }
            b.append("&sign=");
            b.append(mobileKeyMd5);
        }

        String VERSION = AppConstants.APP_VERSION;
        b.append("&ver=" + VERSION);
        b.append("&mt=4");
        return b.toString();
    }

    public static String pingDomain(String url) {
        // The host is taken from the URL with extractDomain, then pinged PING_COUNT times; this
        // blocks like pingHost does.
        String host = extractDomain(url);
        return pingHost(host, PING_COUNT);
    }

    public static String extractDomain(String url) {
        if (url == null) {
            return "";
        }
        String regex = "(?<=//|)((\\w)+\\.)+\\w+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        matcher.find();
        return matcher.group();
    }

    public static String nonEmptyOrSpace(String ss) {
        // null and "" both become a single space; any other value comes back unchanged.
        return ss == null || ss.equals("") ? " " : ss;
    }

    public static boolean isChargeConfirmed() {
        // Defaults to false until setChargeConfirmed stores a value in the dedicated preferences
        // file.
        SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, Context.MODE_PRIVATE);
        return settings.getBoolean(CHARGE_CONFIRM_FLAG_KEY, false);
    }

    public static void setChargeConfirmed(boolean confirmed) {
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CHARGE_CONFIRM_FLAG_KEY, confirmed);
        // commit writes synchronously on the calling thread and is already done when the method
        // returns.
        editor.commit();
    }

    /**
     * Same write as setChargeConfirmed(false).
     */
    public static void clearChargeConfirmed() {
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences(CHARGE_CONFIRM_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CHARGE_CONFIRM_FLAG_KEY, false);
        editor.commit();
    }

    /**
     * File and key names as stored on the device; changing the text would orphan values already
     * saved.
     */
    private final static String CHARGE_CONFIRM_PREF = "charege_comfirm";
    private final static String CHARGE_CONFIRM_FLAG_KEY = "charege_comfirm_flag";

    /**
     * Returns the per-platform count stored under "splashADTime_<enum name>" only when the date
     * under "splashADDate_<enum name>" is today; another day gives 0. A missing date defaults to
     * the current time, so a count stored without a date counts as today's. A null platform gives
     * 0; nothing in this class writes these keys.
     */
    public static int getSplashAdShowTime(AdPlatform platform) {
        if (platform == null) {
            return 0;
        }
        String prefix = platform.name();
        long saveDay = StorageManager2.getDefault().getLong("splashADDate_" + prefix, System.currentTimeMillis());

        Date day = new Date(System.currentTimeMillis());
        Date todayOld = new Date(saveDay);
        SimpleDateFormat data = new SimpleDateFormat("yyyy/MM/dd");
        String day1 = data.format(day);
        String day2 = data.format(todayOld);
        if (day1.equals(day2))
            return StorageManager2.getDefault().getInt("splashADTime_" + prefix, 0);
        else
            return 0;
    }

    /**
     * 关闭PopupWindow的裁剪
     */
    public static void disableClipping(PopupWindow p) {
        // Clipping is turned off only on Lollipop and later; older versions keep the PopupWindow
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            p.setClippingEnabled(false);
        }
    }

    /**
     * Builds a new formatter per call in the default locale and returns null for null or empty
     * text, an invalid pattern or unparseable text. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over instead of failing.
     */
    public static Date parseDate(String sFormat, String s) {
        try {
            if (s != null && !s.equals("")) {
                SimpleDateFormat parseFormat = new SimpleDateFormat(sFormat);
                return parseFormat.parse(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取sid文件路径
     */
    public static String getSidFileName() {
        // Relative path ".tIdConf/.init_<PLATFORM_ID>_sid.cfg".
        return buildConfigFileName("_sid");
    }

    /**
     * Builds a relative path in a directory whose name starts with '.', so it is hidden by Unix
     * convention: with PLATFORM_ID 4, suffix "_sid" gives ".tIdConf/.init_4_sid.cfg" and "" gives
     * ".tIdConf/.init_4.cfg".
     */
    private static String buildConfigFileName(String suffix) {
        String mark = ".tIdConf/.init_";
        String cfg = ".cfg";
        StringBuffer sb = new StringBuffer();
        sb.append(mark);
        int platFormId = AppConstants.PLATFORM_ID;
        sb.append(platFormId);
        sb.append(suffix);
        sb.append(cfg);
        return sb.toString();
    }

    public static String getSignText() {
        // "" until saveSignText stores a value.
        return StorageManager2.getDefault().getString("signtext", "");
    }

    public static String getSignTime() {
        // "" until saveSignTime stores a value.
        return StorageManager2.getDefault().getString("signtime", "");
    }

    /**
     * Divides by density and rounds: 47 px at density 3 is about 15.67, plus 0.5 truncated gives
     * 16.
     */
    public static int pxToDp(float pxValue) {
        final float scale = ApplicationInit.appContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Parses with the shared parseFormat from DateFormats.DateFormatHolder and returns null for
     * empty text or a parse failure; formatSmartDate, formatShortDate and reformatDate try this
     * parse before DateFormats.parseAny.
     */
    public static Date parseDefaultDate(String source) {
        try {
            if (source != null && !source.equals("")) {
                return DateFormats.DateFormatHolder.parseFormat.parse(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getSidFileNameBase() {
        // Path without a suffix, the file getLocalUuid reads and writes.
        return buildConfigFileName("");
    }

    /**
     * 从外部存储读取保存的uuid, 文件不存在时生成新的uuid并写入
     *
     * @return uuid, 失败或超过50个字符时返回空串
     */
    public static String getLocalUuid() {
        String empty = "";
        // From API 23 the read permission must be granted at runtime; 0 is
        // PackageManager.PERMISSION_GRANTED. Without it the method returns "" and touches no file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApplicationInit.appContext.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
            return "";
        }
        String root;
        try {
            root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        } catch (Exception e) {
            e.printStackTrace();
            root = "";
        }
        if (TextUtils.isEmpty(root)) {
            return "";
        }
        // The file lives at the root of external storage, outside the app's private directories.
        File file = new File(root + getSidFileNameBase());
        String uuid;
        // The first call writes a random UUID, 36 characters long, then a newline and a resource
        // text; later calls read back only the first line, so that text never becomes part of the
        // result.
        if (!file.isFile()) {
            file.getParentFile().mkdirs();
            RandomAccessFile accessFile = null;
            try {
                uuid = UUID.randomUUID().toString();
                file.createNewFile();
                accessFile = new RandomAccessFile(file, "rw");
                // For a file just created the length is 0, so the write starts at the beginning.
                accessFile.seek(accessFile.length());
                accessFile.write(uuid.getBytes());
                accessFile.write(("\n" + ApplicationInit.appContext.getString(R.string.xiaoan_message_introduce_tip)).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                uuid = "";
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // An empty file makes readLine return null, which becomes "".
                uuid = reader.readLine();
                if (uuid == null) {
                    uuid = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                uuid = "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A first line longer than 50 characters is not accepted and "" is returned instead.
        return uuid.length() <= 50 ? uuid : empty;
    }

    /**
     * 获取运营商名称
     *
     * @param context context
     * @return String
     */
    public static String getCarrierName(Context context) {
        // The label starts as not_sim_card; a null operator switches it to label_other and then
        // matches none of the codes. The listed operator codes pick one of three carrier string
        // resources, and any other non-null code keeps not_sim_card.
        String operator = DeviceUtils.getSimOperator(context);
        String navigatorName = context.getString(R.string.not_sim_card);
        if (operator == null) {
            navigatorName = context.getString(R.string.label_other);
            operator = "";
        }
        if (operator.equals("46000") || operator.equals("46002")) {
            navigatorName = context.getString(R.string.china_mobile);
        } else if (operator.equals("46001")) {
            navigatorName = context.getString(R.string.china_unicom_1);
        } else if (operator.equals("46003")) {
            navigatorName = context.getString(R.string.china_telecom);
        }
        return navigatorName;
    }

    /**
     * 保存用户token
     */
    public synchronized static void storeUserToken(String uuid, Context context) {
        // Synchronized on AppUtil.class like the other synchronized helpers before it forwards to
        // DeviceUtil.saveUserToken.
        DeviceUtil.saveUserToken(uuid, context);
    }

    /**
     * Builds, but does not start, a shake: scale drops to 0.9 for the first fifth of the duration,
     * holds 1.1 until nine tenths and returns to 1. Rotation reaches -3 × multiple, holds it, then
     * switches sign every tenth and ends at 0. With multiple 2 and 1000 ms the view is at -6° from
     * 100 to 200 ms, then alternates between +6° and -6° every 100 ms, and is level again at 1000
     * ms. The caller must call start().
     */
    public static ObjectAnimator createShakeAnimator(View view, float multiple, long duration, long delay) {
        PropertyValuesHolder transformScaleX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0, 1),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1, 1)
        );

        PropertyValuesHolder transformScaleY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0, 1),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1, 1)
        );

        PropertyValuesHolder transformRotation = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0, 0),
                Keyframe.ofFloat(0.1f, -3f * multiple),
                Keyframe.ofFloat(0.2f, -3f * multiple),
                Keyframe.ofFloat(0.3f, 3f * multiple),
                Keyframe.ofFloat(0.4f, -3f * multiple),
                Keyframe.ofFloat(0.5f, 3f * multiple),
                Keyframe.ofFloat(0.6f, -3f * multiple),
                Keyframe.ofFloat(0.7f, 3f * multiple),
                Keyframe.ofFloat(0.8f, -3f * multiple),
                Keyframe.ofFloat(0.9f, 3f * multiple),
                Keyframe.ofFloat(1, 0)
        );
        // One animator drives scaleX, scaleY and rotation together, so all three keyframe sets
        // share the duration and delay.
        ObjectAnimator animate = ObjectAnimator.ofPropertyValuesHolder(view, transformScaleX, transformScaleY, transformRotation).setDuration(duration);
        // The delay is waited before the first frame on each start() call.
        animate.setStartDelay(delay);
        return animate;
    }

    /**
     * @return 当前的网络状态
     */
    public static String getNetworkType() {
        // Returns "<type>|<subtype>" names from the active network, such as "MOBILE|LTE", or
        // "unknown" when there is no active network; reportUrlReplace sends this as its network
        // field.
        ConnectivityManager connMgr = (ConnectivityManager) ApplicationInit.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get network info
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        String type = "unknown";
        if (info != null) {
            if (info != null) {
                type = info.getTypeName() + "|" + info.getSubtypeName();
            }
        }
        return type;
    }

    public static Class<? extends Activity> getStyleActivityClass(String pageStyle) {
        // Always StyleActivity whatever the argument; getActivityClass and parseActionUrl forward
        // here, and openStyleActivity uses it.
        return StyleActivity.class;
    }

    public static final void openMainWithUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, Changdu.class);
            // REORDER_TO_FRONT brings an existing Changdu instance forward instead of stacking a
            // new one; that instance then receives the URL through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("intent_url", url);
            context.startActivity(intent);
        }
    }

    public static final void openStyleActivity(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            // The URL travels in "code_visit_url", the same extra openUrl gives the in-app
            // browser.
            Intent intent = new Intent(context, getStyleActivityClass(url));
            intent.putExtra("code_visit_url", url);
            context.startActivity(intent);
        }
    }

    public static void saveMacToken(String token) {
        // Stored under "macToken"; getMacToken returns "" until this has run.
        StorageManager2.getDefault().putString("macToken", token);
    }

    public static String getMacToken() {
        return StorageManager2.getDefault().getString("macToken", "");
    }

    public static ObjectAnimator createShakeAnimatorWithDefaults(View view) {
        // 1000 ms, no delay and DEFAULT_LEVEL, so the rotation swings are plus or minus 3 degrees.
        return createShakeAnimatorDefault(view, 1000L, 0L);
    }

    public static ObjectAnimator createShakeAnimatorDefault(View view, long duration, long delay) {
        return createShakeAnimator(view, DEFAULT_LEVEL, duration, delay);
    }

    /**
     * 续读阅读模式
     *
     * @return
     */
    public static int getScrollMode() {
        // Key spelled "croll_model" as stored; defaults to 1 until setScrollMode writes it.
        return StorageManager2.getDefault().getInt("croll_model", 1);
    }

    public static void setScrollMode(int mode) {
        StorageManager2.getDefault().putInt("croll_model", mode);
    }

    /**
     * 将某一个索引，映射到另一个索引，比如 length == index, length == index + 1 等规则
     */
    public interface IndexMapper {
        /**
         * Receives the key's length and returns the number appended to the prefix in
         * resolveResourceId.
         */
        public int map(int i);
    }

    /**
     * 将对应的key 对应到资源ID
     *
     * @param context    context
     * @param key        namekey
     * @param prefix     前缀
     * @param defType    资源类型
     * @param nullId     无对应可以替代占位符
     * @param indexMapper 转换规则
     * @return 最后的对应resId, 不存在就是 nullId
     */
    public static int resolveResourceId(Context context, String key, String prefix, String defType, int nullId, IndexMapper indexMapper) {
        // Looks up a resource named prefix plus the mapped length: key "abc", a mapper i -> i + 1
        // and prefix "level_" look up "level_4". getIdentifier returns 0 when no resource has that
        // name, which yields nullId. A null key returns nullId without calling the mapper; a
        // non-null key needs a non-null mapper.
        int resId = nullId;
        if (null != key) {
            int index = indexMapper.map(key.length());
            int temp = context.getResources().getIdentifier(prefix + index, defType, context.getPackageName());
            resId = (temp > 0) ? temp : nullId;
        }
        return resId;
    }

    public static void saveAccessToken(final String token) {
        // Forwards to storeUserToken with the application context, so it also takes the class
        // lock.
        storeUserToken(token, ApplicationInit.appContext);
    }

    public static void openEpubInfo(Activity activity, final String markBookId, String filePath) {
        // filePath goes into both "absolutePath" and "filepath". Starting for result means the
        // answer arrives in the calling activity's onActivityResult with request code 10010.
        Intent intent = new Intent(activity, EpubInfoActivity.class);
        intent.putExtra("absolutePath", filePath);
        intent.putExtra("chapterIndex", 1);
        intent.putExtra("code_request_info_content", 1);
        intent.putExtra("key_end_content_list", 0);
        intent.putExtra("is_from_bookstore", true);
        intent.putExtra("filepath", filePath);
        intent.putExtra("markBookId", markBookId);
        activity.startActivityForResult(intent, 10010);
    }

    public static String getAdImageStr() {
        // "" until saveAdImageStr stores a value under "adimgstr".
        return StorageManager2.getDefault().getString("adimgstr", "");
    }

    public static void saveAdImageStr(String adImageStr) {
        StorageManager2.getDefault().putString("adimgstr", adImageStr);
    }

    public static String getCampaignImage() {
        // Image source stored by saveCampaign; "" when none.
        return StorageManager2.getDefault().getString("suspending_campaign_Img", "");
    }

    public static void saveAutoUuid(final String uuid) {
        // getOrCreateUuid reads this key first and calls this method to keep the id it creates.
        StorageManager2.getDefault().putString("autoUUID", uuid);
    }


    /**
     * When a local epub is found whose metadata marks it as not full, it is added to the shelf if
     * absent, or has a subscribeState of 1 set to 0, and the download_full_book_exists toast is
     * shown. In every other case (no file, a file that does not exist, a full book or no metadata)
     * EpubRechargeActivity opens for bookId, or the bookid_is_null toast appears when bookId is
     * empty.
     */
    public static void openRechargeForBook(Activity activity, final String bookId, String filepath) {
        boolean isFull = true;
        EpubBook epubBook = null;
        // filepath is a name without extension; findBookFile appends ".epub" and resolves it when
        // no shelf file exists.
        File bookFile = AppUtil.findBookFile(activity, bookId, filepath);
        if (bookFile != null && bookFile.exists()) {
            epubBook = EpubUtil.loadBook(bookFile.getAbsolutePath());
            if (epubBook.getMetadata() != null) {
                isFull = epubBook.getMetadata().isFull();
            }
        }
        if (null != bookFile && !isFull) {
            BookShelfItem item = DatabaseManager.getInstance().getShelfItem(bookFile.getAbsolutePath());
            if (item == null) {// 不在书架上，添加上
                BookshelfManager.addToShelf(bookFile.getAbsolutePath());
            } else {
                if (item.subscribeState == 1)// 如果是订阅的删除订阅
                    DatabaseManager.getInstance().setSubscribeState(bookFile.getAbsolutePath(), 0);
            }
            ToastUtil.showToast(R.string.download_full_book_exists);

        } else {
            if (!TextUtils.isEmpty(bookId)) {
                Intent nIntent = new Intent(activity, EpubRechargeActivity.class);
                nIntent.putExtra("BookId", bookId);
                activity.startActivity(nIntent);
            } else {
                ToastUtil.showToastText(activity.getString(R.string.bookid_is_null));
            }
        }
    }


    /**
     * Uses the app's locale from LocaleUtil, so month and day names follow the app language rather
     * than the device's. null date or an invalid pattern gives "".
     */
    public static String formatWithPattern(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        String result = "";
        try {
            SimpleDateFormat model = new SimpleDateFormat(pattern, LocaleUtil.getLocale(ApplicationInit.appContext));
            result = model.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCampaignUrl() {
        // URL stored by saveCampaign; "" when none.
        return StorageManager2.getDefault().getString("suspending_campaign_Url", "");
    }

    public static void setLayerType(final View view, int layerType) {
        // Passes a null paint to setViewLayerType.
        setViewLayerType(view, layerType, null);
    }

    /**
     * 通过反射设置View的LayerType
     */
    public static void setViewLayerType(View view, int layerType, Paint paint) {
        // setLayerType is called reflectively on Honeycomb and later; a missing method or a
        // failing call is logged, and null views or older versions are skipped.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
                setLayerTypeMethod.invoke(view, layerType, paint);
            } catch (NoSuchMethodException noSuchMethodException) {
                LogUtil.d("** Older OS, no HW acceleration anyway! **");
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    public static void reportAdOperation(AdInfo adInfo, int operationType) {
        // Reports the operation with error code 0.
        sendAdReport(adInfo, operationType, 0);
    }


    public static void safeSetBitmap(ImageView imageView, Drawable filter, Bitmap bitmap) {
        try {
            // Any exception from setImageBitmap, such as one for a recycled bitmap, is logged and
            // swallowed, so the view keeps its previous image.
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            LogUtil.d("$$$ Debug Message: GLES20Canvas Cannot draw recycled bitmaps?");
            LogUtil.d(e);
        }
    }

    /**
     * 获取时间日期戳
     *
     * @param createTime createTime
     * @return 时间
     */
    public static String formatTimestamp(long createTime) {
        String structureDate;
        // Formats in the default time zone through formatTime with "yyyy-MM-dd HH:mm".
        structureDate = AppUtil.formatTime(createTime, "yyyy-MM-dd HH:mm");
        return structureDate;
    }

    public static boolean isSuspendingSignShown() {
        // True only while the stored flag, true by default, is set and a user is logged in.
        return (StorageManager2.getDefault().getBoolean("suspending_sign_show", true)) && SessionManager.isLoggedIn();
    }

    /**
     * Builds a NetWriter request with AdPosition and AdType fixed at 1, the account when a session
     * exists, the op type and error code, turns it into request 1017's URL and loads it
     * asynchronously with cache and no callback. A null adInfo sends nothing; sendAdReportByGds
     * does the same from a bare id.
     */
    public static void sendAdReport(AdInfo adInfo, int OpType, int errorCode) {
        if (adInfo != null) {
            UserSession session = new SessionBuilder().getSession();
            NetWriter netWriter = new NetWriter();
            netWriter.append("GdsId", adInfo.gdsId);
            netWriter.append("AdPosition", 1);
            netWriter.append("AdType", 1);
            if (session != null)
                netWriter.append("Account", session.getAccount());
            netWriter.append("OpType", OpType);
            netWriter.append("ErrorCode", errorCode);

            String url = netWriter.url(1017);
            DataRequestManager manager = new DataRequestManager();
            manager.loadAsyncWithCache(RefreshType.ACT, 1017
                    , url
                    , ProtocolData.BaseResponse.class, null
                    , null, null, true);
        }
    }

    public static String stripSpecialPrefix(String src) {
        // Forwards to DeviceUtil.stripSpecialPrefix.
        return DeviceUtil.stripSpecialPrefix(src);
    }

    public static String formatTime(long time, String format) {
        // Uses the default time zone and locale; an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException to the caller.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        SimpleDateFormat dfs;
        dfs = new SimpleDateFormat(format);
        return dfs.format(c.getTime());
    }

    public static String getClassTag(Class<?> clazz) {
        // AppUtil.class gives "[AppUtil]".
        return "[" + clazz.getSimpleName() + "]";
    }

    public static long parseTimeMillis(String text, String pattern) {
        // Returns epoch milliseconds, or 0 for empty text or a ParseException; the text is parsed
        // twice, once for the null check and once for the value. A result of 0 is also the epoch
        // itself, so callers can't tell it from a failure.
        long time = 0L;
        try {
            if (!TextUtils.isEmpty(text)) {
                DateFormat format = new SimpleDateFormat(pattern);
                if (format.parse(text) != null) {
                    time = format.parse(text).getTime();
                }
            }
        } catch (ParseException e) {
            LogUtil.d(e);
        }
        return time;
    }

    /**
     * URL解码, 失败时改用Uri.decode
     */
    public static String decodeUrl(String url) {
        String decoded;
        try {
            // URLDecoder throws IllegalArgumentException on malformed escapes such as a trailing
            // '%'.
            decoded = URLDecoder.decode(url);
        } catch (Throwable e) {
            // The fallback turns '+' into %20 first, so Uri.decode still produces a space for it
            // as URLDecoder would.
            decoded = Uri.decode(url.replace("+", "%20"));
        }
        return decoded;
    }

    /**
     * Only the key is lowercased, so the array items must be lowercase to match: "Book.TXT"
     * matches ".txt" but not ".TXT". A null key gives false.
     */
    public static boolean endsWithAnyResource(String key, int arrResId) {
        if (key == null)
            return false;

        String[] arr = ApplicationInit.appContext.getResources().getStringArray(arrResId);
        for (String item : arr) {
            if (key.toLowerCase().endsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * null gives a new array of exactly size; an array that is too small is replaced by one of
     * twice size with the old values copied, e.g. length 4 with size 6 gives length 12; a large
     * enough array comes back unchanged. Callers must keep the returned array, since it may be
     * new.
     */
    public static float[] ensureFloatArray(float[] target, int size) {
        if (target == null) {
            target = new float[size];
        } else if (target.length < size) {
            float[] newTarget = new float[size * 2];
            for (int i = 0, length = target.length; i < length; i++) {
                newTarget[i] = target[i];
            }
            return newTarget;
        }
        return target;
    }

    public static long getLongPref(String key) {
        // 0 when the key is absent.
        long relt = StorageManager2.getDefault().getLong(key, 0);
        return relt;
    }

    public static final boolean isDeviceLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether keyguard-restricted input mode is on, with the caller's context;
        // isKeyguardLocked does the same with the application context.
        return myKM.inKeyguardRestrictedInputMode();
    }

    public static final boolean isKeyguardLocked() {
        KeyguardManager myKM = (KeyguardManager) ApplicationInit.appContext.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM.inKeyguardRestrictedInputMode();
    }

    public static final boolean isClickAllowed(int key, int intervalMs) {
        // isClickEnabled, isNotRepeated and applyFrameSetting all forward here, so they share
        // FrameUtils' per-key timing.
        return FrameUtils.isClickAllowed(key, intervalMs);
    }


    public static final boolean isValidIndex(int pos) {
        // Forwards to ScreenFrame.isValidIndex.
        return ScreenFrame.isValidIndex(pos);
    }

    public static final void updateScreenFrame(int index, int value) {
        // Forwards to ScreenFrame.update.
        ScreenFrame.update(index, value);
    }

    public static final boolean isNdlFile(File file) {
        // Compares the whole absolute path in lowercase, so ".NDL" also matches.
        return file.getAbsolutePath().toLowerCase().endsWith(".ndl");
    }

    public static void setFace2Face(boolean isFace2Face) {
        StorageManager2.getDefault().putBoolean("face2face", isFace2Face);
    }

    public static boolean isFace2FaceEnabled() {
        // true until setFace2Face stores false.
        return StorageManager2.getDefault().getBoolean("face2face", true);
    }

    public static String getAndroidId() {
        return FrameUtils.getAndroidId();
    }


    public static String buildRequestUrl(String url, boolean isFirst) {
        // Appends Sid, then version, device, display, id and locale pairs, then user pairs when
        // present; NetWriter.append adds each pair to the buffer.
        StringBuffer buffer = new StringBuffer(url);

        // With isFirst true the pair joins with '&', so the URL must already have a query; false
        // starts the query with '?'.
        if (isFirst) {
            buffer.append("&Sid=");
            buffer.append(NetWriter.getSessionID());
        } else {
            buffer.append("?Sid=");
            buffer.append(NetWriter.getSessionID());
        }

        NetWriter.append(buffer, "ver", AppConstants.APP_VERSION);
        NetWriter.append(buffer, "mt", "4");
        NetWriter.append(buffer, "device", Build.MODEL);

        // Android OS version
        NetWriter.append(buffer, "osver", Build.VERSION.RELEASE);
        NetWriter.append(buffer, "androidid", AppUtil.getAndroidId());
        // Screen width and height come from getDisplaySize, which is the cached real size once
        // getScreenSize(Activity) has run.
        int[] size = AppUtil.getDisplaySize();
        NetWriter.append(buffer, "sw", size[0]);
        NetWriter.append(buffer, "sh", size[1]);
        // getOrCreateUuid stores the id it creates, so guid stays the same across calls.
        NetWriter.append(buffer, "guid", AppUtil.getOrCreateUuid());
        NetWriter.append(buffer, "chl", ApplicationInit.deviceIdentifier);
        NetWriter.append(buffer, "appver", ApplicationInit.versionName);
        NetWriter.append(buffer, "x", AppConstants.PLATFORM_ID);
        NetWriter.append(buffer, "corever", 1);
        NetWriter.append(buffer, "UniqueAppId", AppConstants.DEFAULT_TIMEOUT_MS);
        NetWriter.append(buffer, "LangId", StorageManager2.getDefault().getInt("LangId", AppConstants.DEFAULT_PAGE_SIZE));
        // An exception here skips the remaining pairs of this block, while pairs already appended
        // stay in the buffer.
        try {
            NetWriter.append(buffer, "build", Build.ID);
            NetWriter.append(buffer, "locale", Locale.getDefault().toString());
            NetWriter.append(buffer, "configVer", AppConstants.configVersion);
            NetWriter.append(buffer, "idfa", ApplicationInit.deviceInfo);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // sendid is added only when ApplicationInit.userIdentifier is non-empty.
        if (!StringUtil.isEmpty(ApplicationInit.userIdentifier))
            NetWriter.append(buffer, "sendid", ApplicationInit.userIdentifier);

        // uid and nickname are added only while a session exists; getCurrentSession is read again
        // for each, so both come from the same session only while it doesn't change in between.
        if (SessionManager.getCurrentSession() != null) {
            // 追加唯一识别码
            NetWriter.append(buffer, "uid",
                    SessionManager.getCurrentSession().getUserId().longValue());
            // 追加nickname
            NetWriter.append(buffer, "nickname",
                    SessionManager.getCurrentSession().getNickname());

        }

        return buffer.toString();
    }

    public static BookShelfItem findBookShelfItem(Activity context, String savePath) {
        // Returns the first row that getShelfItemsByBookId gives for the value, or null when the
        // list is null or empty.
        BookShelfItem bookShelfItem = null;
        DatabaseManager dbMgr = DatabaseManager.getInstance();
        ArrayList<BookShelfItem> itemList;
        itemList = dbMgr.getShelfItemsByBookId(savePath);
        if (itemList != null && itemList.size() > 0)
            bookShelfItem = itemList.get(0);

        return bookShelfItem;
    }

    public static File findBookFile(Activity activity, String saveBookId, String filepath) {
        // A shelf entry's path comes first. When there is none, or its file does not exist, and
        // filepath is non-empty, filepath plus ".epub" is resolved by StorageUtils instead: "abc"
        // becomes the resolved "abc.epub". The result may be null or point to a file that does not
        // exist.
        BookShelfItem bookShelfItem = AppUtil.findBookShelfItem(activity, saveBookId);
        File bookFile = null;
        if (bookShelfItem != null) {
            bookFile = new File(bookShelfItem.path);
        }
        if (!TextUtils.isEmpty(filepath) && (bookFile == null || !bookFile.exists())) {
            filepath += ".epub";
            filepath = StorageUtils.resolveFullPath(filepath);
            bookFile = new File(filepath);
        }
        return bookFile;
    }

    public static void openNdAction(Activity activity, String url, boolean isTry) {
        // isTry goes to the executor as its second argument.
        NdActionExecutor.getInstance(activity).execute(url, isTry);
    }

    public static void setWizardShown(boolean isShown) {
        // Key spelled "wixard" as stored; isWizardEnabled reads it with default true. apply writes
        // to disk asynchronously.
        ApplicationInit.appContext.getSharedPreferences("gamecenter", Context.MODE_PRIVATE).edit().putBoolean("wixard", isShown).apply();
    }


    public static boolean isNotBookShelf(Activity pActivity) {
        // null gives false; any other activity gives true unless it is a BookShelfActivity.
        if (pActivity == null)
            return false;
        return !(pActivity instanceof BookShelfActivity);
    }

    public static void openRechargeSuccess(Activity activity, String num) {
        // Without an activity PayUtil's context is used and FLAG_ACTIVITY_NEW_TASK added, which
        // Android requires when starting an activity from a non-Activity context.
        Context context = activity != null ? activity : PayUtil.getContext();
        Intent intent = new Intent(context, RechargeSuccessActivity.class);
        intent.putExtra("num", num);
        if (activity == null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void putGameCenterString(String key, String value) {
        // getGameCenterString reads these values back from the same "gamecenter" file, with "" as
        // default.
        ApplicationInit.appContext.getSharedPreferences("gamecenter", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isVersionOlder(String packageName, String destVersion) {
        // True when destVersion is newer than the installed versionName, or when the package is
        // not installed; a null destVersion gives false. For example destVersion "2.0" against
        // installed "1.9.5" gives true.
        boolean result = false;
        try {
            PackageManager pm = ApplicationInit.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String versionName = pi.versionName;
            if (destVersion != null) {
                // The versionName strings are compared part by part, numerically where both parts
                // are numbers. Installed "1.10" against destVersion "1.9" gives false.
                result = compareVersionNames(destVersion, versionName) > 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * Compares dot-separated parts from left to right, filling missing parts with "0", so "1.2"
     * equals "1.2.0". Parts that both parse as long compare numerically; otherwise they compare as
     * text ignoring case, so "1.a" sorts before "1.B". The first unequal part decides.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static void setNetworkEnabled(boolean enabled, Context context) {
        // Forwards to DeviceUtil.setNetworkEnabled; syncUserState calls it with true.
        DeviceUtil.setNetworkEnabled(enabled, context);
    }

    /**
     * Lists the "font" assets folder and returns true when it holds an entry named "FZLTH.ZIP" in
     * any case; an IOException gives false. The finally block logs the outcome either way.
     */
    public static boolean checkDefaultFont() {
        boolean result = false;
        try {
            String[] array = ApplicationInit.appContext.getAssets().list("font");
            if (array != null && array.length > 0) {
                int count = array.length;
                for (int index = 0; index < count; index++) {
                    if (!TextUtils.isEmpty(array[index])) {
                        if (array[index].equalsIgnoreCase("FZLTH.ZIP")) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.d(e);
        } finally {
            LogUtil.d("Has default font or not ? " + (result ? "Yes!" : "No!"));
        }
        return result;
    }

    public static String getPackageName() {
        // The application context's package name.
        return ApplicationInit.appContext.getPackageName();
    }

    public static int getIntSetting() {
        // isFloatAdMode compares this value with APP_MODE_FLOAT_AD.
        return DeviceUtil.getIntSetting();
    }

    public static long getLongValue(String key, long defaultValue) {
        // Forwards to DeviceUtil.getLong.
        return DeviceUtil.getLong(key, defaultValue);
    }

    public static String getCacheRoot() {
        // Forwards to DeviceUtil.getCacheRoot.
        return DeviceUtil.getCacheRoot();
    }

    public static void copyFile(Context context, String src, String dest) throws IOException {
        // Forwards to DeviceUtil.copyFile; its IOException reaches the caller.
        DeviceUtil.copyFile(context, src, dest);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // roundPixel 0 makes scaleAndRound use BitmapUtil.createRounded.
        return scaleAndRound(bitmap, dstWidth, dstHeight, 0);
    }

    @SuppressLint("NewApi")
    public static Bitmap scaleAndRound(Bitmap bitmap, int dstWidth, int dstHeight, int roundPixel) {
        // Scales the bitmap to the target size, then rounds it: roundPixel 0 uses createRounded,
        // any other value createRoundedCorner with that radius in pixels.
        Bitmap tempBitmap = bitmap;

        // Scaling happens only when the size differs and both targets are positive; otherwise the
        // input bitmap is rounded as it is. A scaled copy leaves the original bitmap in place.
        if (tempBitmap.getHeight() != dstHeight || tempBitmap.getWidth() != dstWidth) {
            if (dstWidth > 0 && dstHeight > 0) {
                tempBitmap = Bitmap.createScaledBitmap(tempBitmap, dstWidth, dstHeight, true);
            }
        }
        Bitmap retBitmap = null;
        try {
            if (roundPixel == 0) {
                retBitmap = BitmapUtil.createRounded(tempBitmap);
            } else {
                retBitmap = BitmapUtil.createRoundedCorner(tempBitmap, roundPixel);
            }
        } catch (OutOfMemoryError err) {
            // On OutOfMemoryError the method returns null after asking for a garbage collection,
            // so callers must handle a null bitmap.
            err.printStackTrace();
            System.gc();
        }
        return retBitmap;
    }

    public static int getIntValue(String key, int defaultValue) {
        // Forwards to DeviceUtil.getInt.
        return DeviceUtil.getInt(key, defaultValue);
    }

    public static boolean isTextViewerActivity(Activity activity, int viewId) {
        // The "M032" model always gives false; otherwise the result is whether the activity is a
        // TextViewerActivity. viewId does not affect the result.
        if (Build.MODEL.equals("M032"))
            return false;

        if (activity == null || !(activity instanceof TextViewerActivity))
            return false;
        else {
            TextViewerActivity mActivity = (TextViewerActivity) activity;
            return true;
        }
    }

    /**
     * Cuts at the last '.': "a.b.txt" gives "a.b", ".cfg" gives "" and a name without '.' comes
     * back unchanged.
     */
    public static String stripExtension(String key) {
        String stripKey = null;
        int suffixOffset = key.lastIndexOf('.');
        if (suffixOffset >= 0) {
            stripKey = key.substring(0, suffixOffset);
        } else {
            stripKey = key;
        }

        return stripKey;
    }

    public static boolean isLazySearchEnabled() {
        // The resource switch must be on before the stored "lazy_book" flag, default true, is
        // read.
        if (!ResourceUtil.getBoolean(R.bool.show_lazy_search_book)) return false;

        return StorageManager2.getDefault().getBoolean("lazy_book", true);
    }

    public static void setLazySearchEnabled(boolean enabled) {
        // Stored under "lazy_book", which isLazySearchEnabled reads.
        StorageManager2.getDefault().putBoolean("lazy_book", enabled);
    }

    /**
     * 判断是否安装指定包
     *
     * @param pkgName pkgName
     * @return
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        // Forwards to FrameUtils.isPackageInstalled.
        return FrameUtils.isPackageInstalled(context, pkgName);
    }

    public static boolean isPurchaseNoHintTmp() {
        // Reads the per-account key with a "Tmp" suffix, false by default; setUserDataTmpFlag
        // writes it, while isPurchaseNoHint and setUserDataFlag use the key without the suffix.
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(AppUtil.USERDATA_PREF_NAME, Context.MODE_PRIVATE);
        boolean valueDefault = false;
        boolean value = pref.getBoolean(getUserDataKey() + "Tmp", valueDefault);

        return value;
    }

    public static void setUserDataTmpFlag(boolean flag) {
        // commit writes synchronously; the key follows the account logged in at call time.
        String userDataKey = getUserDataKey();
        ApplicationInit.appContext.getSharedPreferences(USERDATA_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(userDataKey + "Tmp", flag).commit();
    }

    public static void setUserDataFlag(boolean flag) {
        // Writes the key without "Tmp" that isPurchaseNoHint reads; commit is synchronous.
        String userDataKey = getUserDataKey();
        ApplicationInit.appContext.getSharedPreferences(USERDATA_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(userDataKey, flag).commit();
    }

    public static void clearIsShow18() {
        StorageManager2.getDefault().putBoolean("isShow18", false);
    }

    public static boolean isShow18() {
        // true until clearIsShow18 stores false.
        return StorageManager2.getDefault().getBoolean("isShow18", true);
    }

    /**
     * Puts a backslash before every '_' and '%': "a_b%c" gives "a\_b\%c". Both characters are
     * literal in a regex, and the replacement "\\\\" yields one backslash. Null or empty input
     * comes back unchanged.
     */
    public static String escapeRegex(final String url) {
        String s = url;
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0, length = AppUtil.URL_ESCAPE_CHARS.length; i < length; i++) {
                s = s.replaceAll(AppUtil.URL_ESCAPE_CHARS[i], "\\\\" + AppUtil.URL_ESCAPE_CHARS[i]);
            }
        }
        return s;
    }

    /**
     * 转义文本到正常格式
     *
     * @param original original
     * @return 转义后的文本
     */
    @Deprecated
    public static String unescapeText(String original) throws PatternSyntaxException {
        // Forwards to DeviceUtil.unescapeText.
        return DeviceUtil.unescapeText(original);
    }

    public static void saveSignText(String signText) {
        // Stored under "signtext", which getSignText and getSignMsg read.
        StorageManager2.getDefault().putString("signtext", signText);
    }

    public static void saveSignTime(String signTime) {
        // Stored under "signtime", which getSignTime reads.
        StorageManager2.getDefault().putString("signtime", signTime);
    }

    public static void disableShareTip() {
        // Clears "share_tip"; isShareTipShown defaults to true, so it reports true until this
        // runs.
        StorageManager2.getDefault().putBoolean("share_tip", false);
    }

    public static boolean checkShelfSpace(long requireSizeKb, int messageRes) {
        // The size is given in kilobytes and multiplied by 1024: 512 KB checks for 524288 bytes.
        // When space is short a toast shows messageRes, or the default shelf message when
        // messageRes is 0.
        boolean hasStorage = StorageUtils.hasStorage(requireSizeKb * 1024);
        if (!hasStorage) {
            ToastUtil.showToast(messageRes == 0 ? R.string.availale_not_enough_shelf : messageRes);
        }
        return hasStorage;
    }

    public static boolean isShareTipShown() {
        return StorageManager2.getDefault().getBoolean("share_tip", true);
    }

    public static void saveFirstAdTime() {
        // isFirstAdToday compares this stored time with today's date.
        StorageManager2.getDefault().putLong("firstAd_time", System.currentTimeMillis());
    }


    public static boolean isBookPlayerToday() {
        // Compares the stored date text, ignoring case, with today as "yyyy-MM-dd"; an empty
        // stored value gives false. The stored text must use that format to ever match.
        String lastTime = AppFlags.getLastPlayDate();
        if (TextUtils.isEmpty(lastTime)) {
            return false;
        } else {
            SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
            String day1 = data.format(new Date(System.currentTimeMillis()));
            if (lastTime.equalsIgnoreCase(day1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Records today when it is not already stored, so the first call each day returns false and
     * later calls that day return true.
     */
    public static boolean isBookStoreOpenToday() {
        SharedPreferences sharedPreferences = ApplicationInit.appContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE);
        String lastTime = sharedPreferences.getString("is_books_store_open_date", "");
        SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
        String day1 = data.format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(lastTime)) {
            sharedPreferences.edit().putString("is_books_store_open_date", day1).apply();
            return false;
        } else {
            if (lastTime.equalsIgnoreCase(day1)) {
                return true;
            } else {
                sharedPreferences.edit().putString("is_books_store_open_date", day1).apply();
                return false;
            }
        }
    }

    /**
     * Counts calls across launches: each call adds one to the count, which lives in this process
     * after its first read from preferences. When it reaches 10, the count is saved as 0 and the
     * process is killed, so with a stored 9 the next call ends the app.
     */
    public static final void recordRunningCount() {
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(
                "SYSTEM_SETTING", Context.MODE_PRIVATE);

        int count = runningCount;

        if (count < 0) {
            count = pref.getInt(RUNNING_COUNT_KEY, 0);
        }

        int maxCount = 10;
        count += 1;
        runningCount = count;
        // commit runs before the kill so the reset count is on disk when the process dies.
        if (count >= maxCount) { //判断10次
            runningCount = 0;

            pref.edit().putInt(RUNNING_COUNT_KEY, runningCount).commit();

            try {
                // MobclickAgent.onKillProcess lets the analytics library save its data before
                // killProcess ends the process; System.exit runs only if the process is still
                // alive after that.
                MobclickAgent.onKillProcess(ApplicationInit.appContext);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Throwable throwable) {
                LogUtil.d(throwable);
            }
        } else {
            pref.edit().putInt(RUNNING_COUNT_KEY, runningCount).commit();
        }
    }

    public static void initActivityWindow(Activity activity) {
        // Forwards to ActivityUtil.initWindow; initActivity calls this.
        ActivityUtil.initWindow(activity);
    }

    public static void updateActivityWindow(Activity activity, int value) {
        // Forwards to ActivityUtil.updateWindow.
        ActivityUtil.updateWindow(activity, value);
    }

    public static final boolean isMainLooper() {
        // false on any thread without a Looper, since myLooper then returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static final boolean isUiThread() {
        // Compares threads directly, so it works on threads that have no Looper;
        // isRunningOnMainThread and isMainThread forward here.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isAppInBackground() {
        // Returns true only when this package's process reports IMPORTANCE_BACKGROUND; any other
        // importance, or no process found under the package name, gives false. The first process
        // whose name matches decides.
        ActivityManager am = (ActivityManager) ApplicationInit.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(ApplicationInit.appContext.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    LogUtil.info(String.format("Background App: %s", appProcess.processName));
                    return true;
                } else {
                    LogUtil.info(String.format("Foreground App:%s", appProcess.processName));
                    return false;
                }
            }
        }
        return false;
    }

    public static final String URL_SCHEME_SEPARATOR = "://";
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    /**
     * Characters escapeRegex puts a backslash before; assigned in the static block below.
     */
    public static final String[] URL_ESCAPE_CHARS;

    /**
     * Maps an original host to its replacement. mapUrlHost reads it holding the AppUtil.class
     * lock, and setHostMap and parseAndStoreHosts replace its contents under the same lock.
     */
    private static Map<String, String> hostMappings = new HashMap<>();

    static {
        URL_ESCAPE_CHARS = new String[]{"_", "%"};
    }

    public synchronized static String mapUrlHost(String url) {
        if (url == null)
            return null;

        if (hostMappings.size() > 0) {
            Iterator<Entry<String, String>> iterator = hostMappings.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String originHost = entry.getKey();
                String publicHost = entry.getValue();
                if (url.equals(originHost)) { // 匹配到一个匹配的地址直接返回
                    return publicHost;
                } else if (url.startsWith(HTTPS_PREFIX + originHost)
                        || url.startsWith(HTTP_PREFIX + originHost)) {
                    String scheme = Uri.parse(url).getScheme();
                    int pathIndex = url.indexOf("/", 8);
                    String path = pathIndex < 0 ? "" : url.substring(pathIndex);
                    if (!DeviceUtil.requiresHttp(publicHost)) {
                        return scheme + URL_SCHEME_SEPARATOR + publicHost + path;
                    } else {
                        return HTTP_PREFIX + publicHost + path;
                    }
                }
            }
        }

        return url;
    }

    /**
     * null or empty maps are ignored, so the previous table stays; otherwise the whole table is
     * replaced under the class lock.
     */
    public static void setHostMap(Map<String, String> map) {
        if (map == null || map.size() <= 0)
            return;
        synchronized (AppUtil.class) {
            hostMappings.clear();
            hostMappings.putAll(map);
        }
    }

    /**
     * Parses "a=b;c=d" into a new host table. Entries without exactly one '=' or with an empty
     * original are skipped, and "a=" counts as one part because split drops the trailing empty
     * string. The table is replaced only when at least one entry is valid.
     */
    public static void parseAndStoreHosts(String hosts) {
        if (StringUtil.isEmpty(hosts))
            return;
        HashMap<String, String> result = new HashMap<String, String>();
        String[] mappingArray = hosts.split(";");
        if (mappingArray.length > 0) {
            for (String mapping : mappingArray) {
                String[] hostPair = mapping.split("=");
                if (hostPair.length == 2 && !StringUtil.isEmpty(hostPair[0])) { // 如果存在正确主机域名，且不为空
                    result.put(hostPair[0], hostPair[1]);
                }
            }
        }
        if (result.size() > 0) {
            synchronized (AppUtil.class) {
                hostMappings.clear();
                hostMappings.putAll(result);
            }
        }
    }

    public static boolean isHostMapped(String url) {
        // True when mapUrlHost changes the URL to a non-empty result.
        String newUrl = mapUrlHost(url);
        return !StringUtil.isEmpty(newUrl) &&
                !newUrl.equals(url);
    }

    private static String getUserDataKey() {
        // Logged-in users get PURCHASE_NO_HINT_KEY plus their account name, so each account has
        // its own flags; logged-out users share the bare key.
        return SessionManager.isLoggedIn()
                ? PURCHASE_NO_HINT_KEY + SessionManager.getCurrentSession().getAccount()
                : PURCHASE_NO_HINT_KEY;
    }


    /**
     * 获取本机时区（含夏令时）相对UTC的偏移秒数
     *
     * @return
     */
    public static long getTimezoneOffsetSeconds() {
        // The offset fits an int in milliseconds and integer division drops any leftover
        // milliseconds.
        TimeZone tz = TimeZone.getDefault();
        // The offset in effect now, so DST is included only while it applies.
        // Example: a raw offset of 3600000 ms with 3600000 ms savings gives 7200 in summer, 3600 in winter.
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Only SDK level 23 checks the lists below: it returns false when Build.MODEL or Build.DEVICE
     * matches any entry, true otherwise. Every other SDK level returns true.
     */
    public static boolean isDeviceBlacklisted() {
        int sdkLevel = android.os.Build.VERSION.SDK_INT;
        if (sdkLevel == 23) {
            String devId = android.os.Build.MODEL;
            String pid = android.os.Build.DEVICE;
            // Some entries match by containment, so longer names that include them also count;
            // others must equal MODEL or DEVICE ignoring case, and one entry checks DEVICE alone.
            boolean z981 = devId.contains("Z981") || pid.contains("Z981");
            boolean cphCmo = devId.contains("CPH1613") || pid.contains("CPH1613") || devId.contains("CPH1611") || pid.contains("CPH1611");
            boolean asus1 = (devId.contains("ASUS_Z00LD") || pid.contains("ASUS_Z00LD") || devId.contains("ASUS_X007D") || pid.contains("ASUS_X007D"));
            boolean asus2 = (devId.contains("ASUS_Z00UD") || pid.contains("ASUS_Z00UD") || devId.contains("ASUS_X00ADA") || pid.contains("ASUS_X00ADA")
                    || devId.contains("ASUS_Z011D") || pid.contains("ASUS_Z011D")
                    || devId.equalsIgnoreCase("Lenovo Z90a40") || pid.equalsIgnoreCase("Lenovo Z90a40")
                    || devId.equalsIgnoreCase("KIW-L24") || pid.equalsIgnoreCase("KIW-L24")
                    || devId.equalsIgnoreCase("HUAWEI KII-L21") || pid.equalsIgnoreCase("HUAWEI KII-L21")
                    || devId.equalsIgnoreCase("HUAWEI KII-L23") || pid.equalsIgnoreCase("HUAWEI KII-L23")
                    || devId.equalsIgnoreCase("JDN-L01") || pid.equalsIgnoreCase("JDN-L01")
                    || devId.equalsIgnoreCase("HUAWEI RIO-L01") || pid.equalsIgnoreCase("HUAWEI RIO-L01")
                    || devId.equalsIgnoreCase("LG-H811") || pid.equalsIgnoreCase("LG-H811")
                    || devId.equalsIgnoreCase("LG-H815") || pid.equalsIgnoreCase("LG-H815")
                    || devId.equalsIgnoreCase("VS990") || pid.equalsIgnoreCase("VS990")
                    || devId.equalsIgnoreCase("SM-A9000") || pid.equalsIgnoreCase("SM-A9000") || pid.contains("r9s")
                    || devId.equalsIgnoreCase("LGE V10") || pid.equalsIgnoreCase("LGE V10")
                    || devId.equalsIgnoreCase("E6553") || pid.equalsIgnoreCase("E6553")
                    || devId.equalsIgnoreCase("ZB552KL") || pid.equalsIgnoreCase("ZB552KL")
                    || devId.contains("ZenFone") || pid.contains("ZenFone")
                    || devId.contains("ASUS_Z011") || pid.contains("ASUS_Z011")
                    || devId.equalsIgnoreCase("A9") || pid.equalsIgnoreCase("A9")
                    || devId.equalsIgnoreCase("Le X526") || pid.equalsIgnoreCase("Le X526")
                    || devId.equalsIgnoreCase("One M9") || pid.equalsIgnoreCase("One M9")
                    || devId.contains("HTC Butterfly 3") || pid.contains("HTC Butterfly 3")
                    || devId.contains("HTC+Butterfly+3") || pid.contains("HTC+Butterfly+3")
                    || devId.contains("Alcatel_6055U") || pid.contains("Alcatel_6055U")
                    || devId.contains("ZE550KL") || pid.contains("ZE550KL")
                    || devId.contains("LG G4") || pid.contains("LG G4")
                    || devId.contains("GX8") || pid.contains("GX8")
                    || devId.contains("Group Cat S60") || pid.contains("Group Cat S60") );


            return !(z981 || cphCmo || asus1 || asus2);
        }
        return true;
    }

    public static boolean isPrivacySelectDefault() {
        // The default comes from a resource flag until setSignTipEnabled stores a value;
        // isSignEnabled and needSignReminder forward here.
        return StorageManager2.getDefault().getBoolean("sign_tip", ResourceUtil.getBoolean(R.bool.sign_notify_default_open));
    }

    public static void setSignTipEnabled(boolean enabled) {
        // Turning the tip off also cancels the pending sign reminder before the flag is stored.
        if (!enabled) {
            HomeHelper.cancelSignReminder();
        }
        StorageManager2.getDefault().putBoolean("sign_tip", enabled);
    }

    public static int getPrivacySelect() {
        // 0 until savePrivacySelect stores a choice in the "changdu_setting" file.
        SharedPreferences sharedPre = ApplicationInit.appContext.getSharedPreferences("changdu_setting", Context.MODE_PRIVATE);
        return sharedPre.getInt("privacyselect", 0);
    }

    public static void setSuspendingSignShow(boolean isShow) {
        // Read by isSuspendingSignShown, which also requires a logged-in user.
        StorageManager2.getDefault().putBoolean("suspending_sign_show", isShow);
    }

    public static void saveCampaign(boolean isShow, String src, String url) {
        // getCampaignImage and getCampaignUrl read the image and URL keys back.
        StorageEditor editor = StorageManager2.getDefault();
        editor.putBoolean("suspending_campaign_show", isShow);
        editor.putString("suspending_campaign_Img", src);
        editor.putString("suspending_campaign_Url", url);
    }

    /**
     * Success stores status 1; failure stores -1 and the token, which getPushToken reads back. The
     * token is stored only on failure.
     */
    public static void saveUmengPushStatus(boolean success, String tokenId) {
        StorageEditor editor = StorageManager2.getDefault();
        if (success) {
            editor.putInt("umeng_push_status", 1);
        } else {
            editor.putInt("umeng_push_status", -1);
            editor.putString("umeng_push_tokenId", tokenId);
        }
    }

    public static void savePrivacySelect(int type) {
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("changdu_setting", Context.MODE_PRIVATE).edit();
        editor.putInt("privacyselect", type);
        // apply writes asynchronously; getPrivacySelect on the same thread sees the new value at
        // once.
        editor.apply();
    }

    /**
     * Only text longer than 5 characters with a space at index 4 changes: "abcd efg" gives " efg",
     * keeping the space, while stripLeadingSpace below gives "efg".
     */
    public static String trimFirstSpace(String txt) {
        if (txt.length() <= 5)
            return txt;

        if (txt.substring(0, 5).charAt(4) == ' ')
            return txt.substring(4);
        else
            return txt;
    }

    /**
     * Same test as trimFirstSpace but cuts after the space: "abcd efg" gives "efg"; text of 5
     * characters or fewer, such as "abcd ", is returned unchanged.
     */
    public static String stripLeadingSpace(String txt) {
        if (txt.length() <= 5)
            return txt;

        if (txt.substring(0, 5).charAt(4) == ' ')
            return txt.substring(5);
        else
            return txt;
    }

    /**
     * @param unit  单位类型
     * @param value 需要转换的值
     * @return float类型的尺寸值
     */
    public static float dimenToPx(int unit, float value) {
        // unit is a TypedValue COMPLEX_UNIT_* constant; the application context's display metrics
        // are used.
        return TypedValue.applyDimension(unit, value, ApplicationInit.appContext.getResources().getDisplayMetrics());
    }

    public static float dimenToPxWithContext(Context context, int unit, float value) {
        // Same as dimenToPx with the caller's context.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static void launchMainFromRabbitMq(Activity act, boolean launch) {
        // Does nothing when more than one activity is on the ActivityStack; otherwise starts
        // Changdu as a launcher intent marked with "isFromRabbitMq".
        if (ActivityStack.getInstance().size() > 1)
            return;
        Intent intent = new Intent(act, Changdu.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("isFromRabbitMq", true);
        act.startActivity(intent);
    }

    /**
     * 未初始化时在子线程中注册推送
     */
    public static void startPushService() {
        // initialized is set before the thread starts, so a later call sees it and starts no
        // second registration thread; register runs off the calling thread.
        if (!PushManager.getInstance(ApplicationInit.appContext).initialized) {
            PushManager.getInstance(ApplicationInit.appContext).initialized = true;
            new Thread() {
                @Override
                public void run() {
                    PushManager.getInstance(ApplicationInit.appContext).register();
                }
            }.start();
        }
    }

    public static String getGameCenterString(String key) {
        // "" when the key is absent from the "gamecenter" file.
        return ApplicationInit.appContext.getSharedPreferences("gamecenter", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getGameInfo(String key) {
        // "" when the key is absent from the "hgameinfo" file.
        return ApplicationInit.appContext.getSharedPreferences("hgameinfo", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getGameInfoSecondary(String key) {
        // Reads the same "hgameinfo" file and key as getGameInfo.
        return ApplicationInit.appContext.getSharedPreferences("hgameinfo", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isWizardEnabled() {
        // true until setWizardShown stores a value under "wixard".
        return ApplicationInit.appContext.getSharedPreferences("gamecenter", Context.MODE_PRIVATE).getBoolean("wixard", true);
    }

    public static boolean isPurchaseNoHint() {
        // Per-account flag without the "Tmp" suffix; defaults to true, unlike isPurchaseNoHintTmp
        // which defaults to false.
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences(AppUtil.USERDATA_PREF_NAME, Context.MODE_PRIVATE);
        boolean valueDefault = true;
        String key = getUserDataKey();
        boolean value = pref.getBoolean(key, valueDefault);

        return value;
    }

    /**
     * True when any pointer lies within edgeOffset pixels of the ImageSize bounds: with width 1080
     * and offset 20, x = 1065 exceeds 1060 and counts. A null event gives false.
     */
    public static boolean isTouchInEdge(MotionEvent event, int edgeOffset) {
        boolean isTouchEdge = false;
        if (event != null) {
            int ptC = event.getPointerCount();
            ImageSize sz = ImageSize.getInstance();
            for (int i = 0; i < ptC; i++) {
                float x = event.getX(i);
                float y = event.getY(i);
                if (x > sz.width - edgeOffset
                        || x < edgeOffset
                        || y > sz.height - edgeOffset
                        || y < edgeOffset) {
                    isTouchEdge = true;
                    break;
                }
            }
            if (isTouchEdge) {
                LogUtil.d("** E.R.R.O.R **");
            }
        }

        return isTouchEdge;
    }

    /**
     * Parses with the shared displayFormat and reformats through PrettyDateFormat with its two
     * patterns from resources; empty text or a parse failure gives "".
     */
    public static String prettyDate(String datetime) {
        if (TextUtils.isEmpty(datetime))
            return "";
        SimpleDateFormat formatter = DateFormats.DateFormatHolder.displayFormat;
        String formatDate = "";
        try {
            Date date = formatter.parse(datetime);
            if (date != null) {
                formatDate = new PrettyDateFormat(ResourceUtil.getString(R.string.pretty_date_format), ResourceUtil.getString(R.string.pretty_date_format_full)).format(date);
            }
        } catch (ParseException e) {
            LogUtil.d(e);
        }

        return formatDate;
    }

    public static void saveTimeMillis(String key, long time) {
        // A time of 0 stores the current time instead.
        time = time == 0 ? System.currentTimeMillis() : time;
        StorageManager2.getDefault().putLong(key, time);
    }

    public static String formatDateDefault(Date date) {
        // Formats with the shared displayFormat; a null date or a failure gives "".
        if (date == null)
            return "";

        String dateStr = "";
        try {
            dateStr = DateFormats.DateFormatHolder.displayFormat.format(date);
        } catch (Exception e) {
            // 格式化失败时返回空串
        }

        return dateStr;
    }

    /**
     * The default parse is tried first. When it fails, DateFormats.parseAny is tried and
     * withTimeStamp is forced true; text neither can read is returned unchanged.
     */
    public static String formatSmartDate(String originalDate, boolean withTimeStamp, boolean separatebyLine) {
        Date date = null;
        date = parseDefaultDate(originalDate);

        if (date == null) {
            date = DateFormats.parseAny(originalDate);
            withTimeStamp = true;
        }

        if (date == null)
            return originalDate;

        // The date is rewritten in displayFormat first, so DateFormats.formatSmart always receives
        // text in that one format.
        String uiDate = formatDateDefault(date);
        return DateFormats.formatSmart(uiDate, withTimeStamp, separatebyLine);
    }

    /**
     * Same parse order as formatSmartDate: the default parse shows no time, the fallback shows it,
     * and unreadable text comes back unchanged. The result comes from DateFormats.formatCompact.
     */
    public static String formatShortDate(String originalDate) {
        Date date = parseDefaultDate(originalDate);
        boolean withTimeStamp;
        if (date == null) {
            date = DateFormats.parseAny(originalDate);
            withTimeStamp = true;
        } else {
            withTimeStamp = false;
        }

        if (date == null)
            return originalDate;

        return DateFormats.formatCompact(formatDateDefault(date), withTimeStamp);
    }

    /**
     * Same parse order; the date is then written with the given pattern in the default locale, or
     * the original text comes back when nothing parses.
     */
    public static String reformatDate(String originalDate, String pattern) {
        Date date = parseDefaultDate(originalDate);
        if (date == null) {
            date = DateFormats.parseAny(originalDate);
        }

        if (date == null)
            return originalDate;

        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 将 name(args) 形式的动作参数编码并用单引号包裹
     */
    public static String wrapActionArgs(String action) {
        // "name(args)" becomes "name('<encoded args>')" with both parts trimmed: "open( a b )"
        // gives "open('" plus the encoded "a b" plus "')". A '(' without a later ')' returns the
        // text unchanged; no '(' or one at index 0 encodes the whole text. Null or empty gives "".
        if (action == null || action.equals("")) {
            return "";
        }
        int start = action.indexOf('(');
        if (start > 0) {
            int end = action.lastIndexOf(')');
            if (end > start) {
                String name = action.substring(0, start).trim();
                action = name + "('" + UrlUtil.encode(action.substring(start + 1, end).trim()) + "')";
            }
            return action;
        }
        return UrlUtil.encode(action);
    }

    /**
     * 取出在线阅读链接的参数部分，并去掉其中的bookid和siteid
     */
    public static String extractReadOnlineParams(String url) {
        // For a "ndaction:readonline(...)" action the text inside the parentheses is used; then,
        // for text starting with "http", everything from its first '&' is kept, and the bookid and
        // siteid pairs are removed. A query "x=1&bookid=5&a=2&siteid=7" gives "&a=2", since the
        // first pair before any '&' is never kept. Other text, or no '&', gives null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String params = null;
        String action = url.trim();
        if (action.startsWith("ndaction:readonline")) {
            // 19 is the length of "ndaction:readonline".
            String body = action.substring(19, action.length()).trim();
            int start = body.indexOf('(');
            if (start > 0) {
                int end = body.lastIndexOf(')');
                if (end > start) {
                    action = body.substring(start + 1, end);
                }
            }
        }
        String link = action.trim();
        if (link.startsWith("http")) {
            int index = link.indexOf("&");
            if (index > 0) {
                params = link.substring(index);
            }
        }
        if (!TextUtils.isEmpty(params)) {
            int bookIdIndex = params.indexOf("&bookid=");
            if (bookIdIndex > -1) {
                // The bookid pair is removed up to the next '&', or to the end when none follows.
                int nextIndex = params.indexOf("&", bookIdIndex + 1);
                // replace removes every occurrence of that exact pair text, not only the one
                // found.
                if (nextIndex > 0) {
                    params = params.replace(params.substring(bookIdIndex, nextIndex), "");
                } else {
                    params = params.replace(params.substring(bookIdIndex), "");
                }
            }
            int siteIdIndex = params.indexOf("&siteid=");
            if (siteIdIndex > -1) {
                int nextIndex = params.indexOf("&", siteIdIndex + 1);
                params = params.replace(params.substring(siteIdIndex, nextIndex <= 0 ? params.length() : nextIndex), "");
            }
        }
        return params;
    }

    /**
     * Below 1 MiB the size shows in KB with two decimals and at least 0.01, below 1 GiB in MB,
     * otherwise in GB: 1536 gives "1.50 KB", 5 gives "0.01 KB" and 3145728 gives "3.00 MB".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatFileSize(float size) {
        float mb = 1048576L;
        String result;
        if (size < mb) {
            result = String.format("%.2f KB", Math.max(0.01F, size / 1024L));
        } else {
            float gb = 1073741824L;
            result = size < gb ? String.format("%.2f MB", size / mb)
                    : String.format("%.2f GB", size / gb);
        }
        return result;
    }

    public static void clearTable(SQLiteDatabase database, String table) {
        try {
            // Null clauses delete every row of the table; errors are logged rather than thrown.
            database.delete(table, null, null);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * 通过反射设置ProgressBar的int字段
     */
    public static void setProgressBarField(ProgressBar bar, String fieldName, int value) {
        // Sets a field declared on ProgressBar itself, not one inherited from a superclass, and it
        // must hold an int. getDeclaredField throws for a missing name rather than returning null,
        // and that failure, like any other, is swallowed here.
        if (bar != null) {
            try {
                Field declaredField = ProgressBar.class.getDeclaredField(fieldName);
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    declaredField.setInt(bar, value);
                }
            } catch (Exception e) {
                // 字段不存在或不可访问时忽略
            }
        }
    }

    public static int getDimensionPx(int dimenResId) {
        // Rounds the dimension's pixel value to the nearest whole pixel.
        return (int) (ApplicationInit.appContext.getResources().getDimension(dimenResId) + 0.5f);
    }

    public static int getUserInt(String key) {
        // Needs a current session; without one session.getAccount() throws. The key is
        // "<account>_<key>" and the default 0.
        UserSession session = SessionManager.getCurrentSession();
        return StorageManager2.getDefault().getInt(session.getAccount() + "_" + key, 0);
    }

    public static void putUserInt(String key, int value) {
        UserSession session = SessionManager.getCurrentSession();
        // Same "<account>_<key>" form and session requirement as getUserInt.
        StorageManager2.getDefault().putInt(session.getAccount() + "_" + key, value);
    }

    public static final String buildReadByteAction(int type, String id) {
        // An empty stat makes buildReadByteActionWithStat send ReadStat.DEFAULT.
        return buildReadByteActionWithStat(type, id, "");
    }

    public static final String buildReadByteActionWithStat(int type, String id, String dstat) {
        // Builds request 8001's URL with id, type and the stat (ReadStat.DEFAULT when empty),
        // encodes it with StyleHelper, and wraps it as "ndaction:readbyte(<encoded url>)".
        NetWriter netWriter = new NetWriter();
        netWriter.append("id", id);
        netWriter.append("type", type);
        netWriter.append("dstat", TextUtils.isEmpty(dstat) ? ReadStat.DEFAULT : dstat);
        return "ndaction:readbyte(" + StyleHelper.encode(netWriter.url(8001)) + ")";
    }

    public static void reportGdsOp(String gdsId, int OpType) {
        // Reports with error code 0.
        sendAdReportByGds(gdsId, OpType, 0);
    }

    /**
     * Same request as sendAdReport, built from a bare id; an empty id sends nothing.
     */
    public static void sendAdReportByGds(String gdsId, int OpType, int errorCode) {
        if (!TextUtils.isEmpty(gdsId)) {
            UserSession session = new SessionBuilder().getSession();
            NetWriter netWriter = new NetWriter();
            netWriter.append("GdsId", gdsId);
            netWriter.append("AdPosition", 1);
            netWriter.append("AdType", 1);
            if (session != null)
                netWriter.append("Account", session.getAccount());
            netWriter.append("OpType", OpType);
            netWriter.append("ErrorCode", errorCode);

            String url = netWriter.url(1017);
            DataRequestManager manager = new DataRequestManager();
            manager.loadAsyncWithCache(RefreshType.ACT, 1017
                    , url
                    , ProtocolData.BaseResponse.class, null
                    , null, null, true);
        }
    }

    /**
     * uuid 信息
     */
    public static String getOrCreateUuid() {
        // Returns the stored id when present. Otherwise it tries the subscriber id, then
        // ANDROID_ID when the subscriber id is empty or one of the placeholder values listed, and
        // finally a random UUID; whichever is chosen is stored, so later calls return it.
        String uuid = StorageManager2.getDefault().getString("autoUUID", null);
        // 如果获取不到设置一个uuid
        if (TextUtils.isEmpty(uuid)) {
            String localUuid = DeviceInfo.getSubscriberId();
            if (TextUtils.isEmpty(localUuid) || localUuid.compareToIgnoreCase("00000000") == 0 || localUuid.compareToIgnoreCase("000000000000000") == 0 ||
                    localUuid.compareToIgnoreCase("Unknown") == 0 || localUuid.compareToIgnoreCase("0") == 0) {
                try {
                    uuid = Settings.Secure.getString(
                            ApplicationInit.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(uuid)) {
                    // 最后生成一个uuid
                    uuid = UUID.randomUUID().toString();
                }
            } else {
                uuid = localUuid;
            }
            AppUtil.saveAutoUuid(uuid);
        }
        return uuid;
    }

    // Entry points the callers use under other names; each one goes to the helper above that does the job.

    /** Books added to the shelf by the zone config. */
    public static int counter;

    /** App mode of {@link #setAppMode(int)} with the floating ad. */
    private static final int APP_MODE_FLOAT_AD = 1;

    /**
     * Rounds to whole pixels through dpToPxInt.
     */
    public static int dpToPxFrame(float dp) { return dpToPxInt(dp); }

    /**
     * Uses TypedValue with the application context, unlike dipToPx(Context, float), which
     * multiplies by density.
     */
    public static int dipToPx(float dp) { return dpToPxInt(dp); }

    /**
     * Density-only conversion with the caller's context.
     */
    public static int dpToPxContext(Context context, float dp) { return dipToPx(context, dp); }

    /**
     * Uses the application context's metrics.
     */
    public static float applyDimension(int unit, float value) { return dimenToPx(unit, value); }

    /**
     * Uses the given context's metrics.
     */
    public static float applyDimension(Context context, int unit, float value) { return dimenToPxWithContext(context, unit, value); }

    /**
     * Returns getDisplaySize, which gives the real size only after getScreenSize(Activity) has
     * filled the cache.
     */
    public static int[] getScreenSize() { return getDisplaySize(); }

    /**
     * Same FrameUtils check as isClickAllowed.
     */
    public static boolean isClickEnabled(int key, int intervalMs) { return isClickAllowed(key, intervalMs); }

    /**
     * Same FrameUtils check as isClickAllowed.
     */
    public static boolean isNotRepeated(int key, int intervalMs) { return isClickAllowed(key, intervalMs); }

    /** Records that the event happened now. */
    public static void applyFrameSetting(int event, int intervalMs) { isClickAllowed(event, intervalMs); }

    /**
     * Thread comparison from isUiThread.
     */
    public static boolean isRunningOnMainThread() { return isUiThread(); }

    /**
     * Thread comparison from isUiThread.
     */
    public static boolean isMainThread() { return isUiThread(); }

    /**
     * Shows the keyboard only while the input method reports an active view.
     */
    public static void showKeyboard(View view) { showKeyboardIfActive(view); }

    /**
     * Forwards straight to FrameUtils.showSoftInput, with no null check.
     */
    public static void showSoftInput(View view) { FrameUtils.showSoftInput(view); }

    /**
     * Null-checked forward to FrameUtils.hideSoftInput.
     */
    public static void hideSoftInput(View view) { hideSoftInputSafely(view); }

    /**
     * Forwards to ActivityUtil.prepareExit, as do initWindowFlags and onDetailExit.
     */
    public static void hideSoftInput(Activity activity) { ActivityUtil.prepareExit(activity); }

    /**
     * Hides the soft input for the view through hideSoftInputSafely.
     */
    public static void cacheView(View view) { hideSoftInputSafely(view); }

    /** Closes the keyboard before an edit screen goes. */
    public static void initWindowFlags(Activity activity) { ActivityUtil.prepareExit(activity); }

    /**
     * Forwards to ActivityUtil.prepareExit.
     */
    public static void onDetailExit(Activity activity) { ActivityUtil.prepareExit(activity); }

    /**
     * Forwards to ActivityUtil.initWindow through initActivityWindow.
     */
    public static void initActivity(Activity activity) { initActivityWindow(activity); }

    /**
     * Sets the hardware acceleration window flag on Honeycomb and later.
     */
    public static void initWindow(Window window) { enableHardwareAcceleration(window); }

    /**
     * Hides the navigation bar only on the two models listed in fixNavigationBar.
     */
    public static void initDecorView(View decorView) { fixNavigationBar(decorView); }

    /**
     * False for null or finishing activities.
     */
    public static boolean isValid(Activity activity) { return activity != null && !activity.isFinishing(); }

    /** True once the reading state is done, which asks for the reader's screen settings to be reset. */
    public static boolean needResetPreferences() { return state == STATE_DONE; }

    /** True for a font the user added from a file (a font file path) rather than a built-in one. */
    public static boolean isCustomFont(String fontStyle) {
        // True when the text holds a path separator or ends in ".ttf" or ".otf" in any case:
        // "a.TTF" gives true and a plain name without either gives false. null gives false.
        return fontStyle != null && (fontStyle.contains(File.separator) || fontStyle.toLowerCase().endsWith(".ttf")
                || fontStyle.toLowerCase().endsWith(".otf"));
    }

    /**
     * Same lowercase suffix check as endsWithAnyResource.
     */
    public static boolean matchesFileEnding(String name, int arrResId) { return endsWithAnyResource(name, arrResId); }

    /** A path with the characters no file name can hold replaced by '_'; separators are kept. */
    public static String formatPath(String name) { return name == null ? null : name.replaceAll("[\\\\:*?\"<>|]", "_"); }

    /**
     * Same growth rule as ensureFloatArray: doubles the requested size when growing.
     */
    public static float[] ensureCapacity(float[] target, int size) { return ensureFloatArray(target, size); }

    /**
     * bookName is passed as the file name, to which findBookFile appends ".epub".
     */
    public static File getEpubFile(Activity activity, String bookId, String bookName) { return findBookFile(activity, bookId, bookName); }

    /**
     * bookId is passed as the markBookId extra.
     */
    public static void openEpubChapter(Activity activity, String bookId, String path) { openEpubInfo(activity, bookId, path); }

    /** The full epub is bought on the recharge screen. */
    public static void downloadEpub(Activity activity, String bookId, String bookName) { openRechargeForBook(activity, bookId, bookName); }

    /** The url inside an action such as ndaction:readonline('url'), or the text itself when it has none. */
    public static String extractNdactionUrl(String action) {
        // null stays null.
        if (action == null) {
            return null;
        }
        // Uses the first '(' and the last ')'; text between them goes through UrlUtil.normalize,
        // and text without such a pair is returned unchanged.
        int start = action.indexOf('('), end = action.lastIndexOf(')');
        return start >= 0 && end > start ? UrlUtil.normalize(action.substring(start + 1, end)) : action;
    }

    /**
     * Same result as extractNdactionUrl.
     */
    public static String buildJsCall(String action) { return extractNdactionUrl(action); }

    /**
     * Always StyleActivity.
     */
    public static Class<? extends Activity> getActivityClass(String url) { return getStyleActivityClass(url); }

    /**
     * Always StyleActivity.
     */
    public static Class<? extends Activity> parseActionUrl(String url) { return getStyleActivityClass(url); }

    /**
     * Reads the stored "sign_tip" flag, with the resource default.
     */
    public static boolean isSignEnabled() { return isPrivacySelectDefault(); }

    /**
     * Same stored flag as isSignEnabled.
     */
    public static boolean needSignReminder() { return isPrivacySelectDefault(); }

    /**
     * "" until a sign text is stored.
     */
    public static String getSignMsg() { return getSignText(); }

    /**
     * Stored under "signtext".
     */
    public static void setSignMsg(String msg) { saveSignText(msg); }

    /**
     * Stored under "signtime".
     */
    public static void setSignTime(String time) { saveSignTime(time); }

    /** Allows syncing reading records once the account is known. */
    public static void syncUserState() { setNetworkEnabled(true, ApplicationInit.appContext); }

    /**
     * Today's count for the platform, 0 on other days or for null.
     */
    public static int getAdShowTimes(AdPlatform platform) { return getSplashAdShowTime(platform); }

    /** Comma-separated pay channel codes for web game payments. */
    public static String getPayCodes(String amount) { return ResourceUtil.getString(R.string.game_pay_codes); }

    /**
     * Current offset in seconds, daylight saving included while it applies.
     */
    public static long getUtcOffset() { return getTimezoneOffsetSeconds(); }

    /**
     * Formats in the app's locale, "" for null or a bad pattern.
     */
    public static String formatDate(String pattern, Date date) { return formatWithPattern(pattern, date); }

    /**
     * Always asks for the time to be shown.
     */
    public static String formatChineseDate(String date) { return formatRelativeDate(date, true); }

    /**
     * True until markFirstShareDone clears "share_tip".
     */
    public static boolean isFirstShare() { return isShareTipShown(); }

    /**
     * Clears "share_tip".
     */
    public static void markFirstShareDone() { disableShareTip(); }

    /**
     * 0 until a choice is stored.
     */
    public static int getPrivacyChoice() { return getPrivacySelect(); }

    /**
     * Written asynchronously with apply.
     */
    public static void setPrivacyChoice(int choice) { savePrivacySelect(choice); }

    /**
     * A new random value on every call; nothing is stored, unlike getOrCreateUuid.
     */
    public static String createIdentityId() { return UUID.randomUUID().toString(); }

    /**
     * Returns the device id from DeviceUtil.
     */
    public static String getSessionId(Context context) { return getDeviceIdFor(context); }

    /**
     * Reads or creates the external-storage id file; "" without the read permission.
     */
    public static String readDeviceUuidFile() { return getLocalUuid(); }

    /**
     * "" when no campaign URL is stored.
     */
    public static String getFloatActionUrl() { return getCampaignUrl(); }

    /**
     * Stores the show flag, image and URL together.
     */
    public static void setActivityBanner(boolean show, String img, String url) { saveCampaign(show, img, url); }

    /**
     * Forwards to AnalyticsParams.getCommonParams.
     */
    public static Object getAnalyticsParam() { return com.tormelin.analytics.AnalyticsParams.getCommonParams(); }

    /**
     * Same key that saveUmengPushStatus writes when registration fails; "" when absent.
     */
    public static String getPushToken() { return StorageManager2.getDefault().getString("umeng_push_tokenId", ""); }

    /**
     * Writes the key getPushToken reads.
     */
    public static void setPushToken(String token) { StorageManager2.getDefault().putString("umeng_push_tokenId", token); }

    /**
     * The token is stored only when uploaded is false.
     */
    public static void setPushTokenUploaded(boolean uploaded, String token) { saveUmengPushStatus(uploaded, token); }

    /** True when the store was already opened today, so its tab needs no red dot. */
    public static boolean isStoreOnly() { return isBookStoreOpenToday(); }

    /**
     * True when DeviceUtil's int setting equals 1, the float-ad mode.
     */
    public static boolean isFloatAdMode() { return getIntSetting() == APP_MODE_FLOAT_AD; }

    /**
     * Stored under "lazy_book".
     */
    public static void setLazyBook(boolean enabled) { setLazySearchEnabled(enabled); }

    /**
     * Replaces the host table only when the text holds at least one valid "a=b" entry.
     */
    public static void setRetryHostConfig(String hosts) { parseAndStoreHosts(hosts); }

    /** A random index into {@link AppConstants#SIGNATURE_HASHES}, sent as the request's ts. */
    public static int getExternalPath() { return RandomUtil.nextInt(AppConstants.SIGNATURE_HASHES.length); }
}
