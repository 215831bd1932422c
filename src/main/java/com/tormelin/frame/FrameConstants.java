/*
 * Shares the intent extra keys, a default request code and app-wide static state across the frame
 * package. The state is the application context, which other code must assign, and a Handler
 * created with no arguments, so it is bound to the looper of whichever thread first loads this
 * class. Loading the class also registers three keys with BaseActivity.PUBLIC_PARAMS.
 */
package com.tormelin.frame;

import android.content.Context;
import android.os.Handler;

import com.tormelin.frame.activity.BaseActivity;

public class FrameConstants {

    // 用于跳转到Activity时请求码的key
    public static final String KEY_REQUEST_CODE = "request_code";

    //用于跳转到Activity时打开不同的页面   例如纯文字图片交替布局时 用于区分打开图片或者文字页面
    public static final String KEY_INTENT_FLAG = "intent_flag";

    //用于区分打开文字页面
    public static final String KEY_SEND_ID = "sendid";

    //用于是否是VIP区域
    public static final String KEY_IS_VIP_AREA = "isviparea";

    //是否隐藏搜索框
    public static final String KEY_IS_HIDE_SEARCH = "ishidesearch";

    //用于跟踪某属性值
    public static final String KEY_TRACK_POSITION = "track_position";

    // 请求码的默认代码
    public static final int DEFAULT_REQUEST_CODE = 0x304;
    //全局application
    public static Context appContext;

    static {
        // These adds run once, on first class load; registered keys are copied by
        // AbsActivityGroup.startActivityForResult from the current intent into outgoing intents
        // that lack them.
        BaseActivity.PUBLIC_PARAMS.add(KEY_IS_VIP_AREA);
        BaseActivity.PUBLIC_PARAMS.add(KEY_IS_HIDE_SEARCH);
        BaseActivity.PUBLIC_PARAMS.add(KEY_TRACK_POSITION);
    }

    public static Handler mainHandler = new Handler();
}
