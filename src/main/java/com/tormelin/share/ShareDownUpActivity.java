package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares through the system share sheet: the pages set the content first, then open the sheet.
 * The sheet reports no result back, so the listeners passed in are not called.
 */
public class ShareDownUpActivity {
    private static String shareText;
    private static String shareTitle;
    private static String shareUrl;

    public static boolean canShare(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return send.resolveActivity(context.getPackageManager()) != null;
    }

    /** The image is not attached: the sheet gets title, text and link. */
    public static void share(String image, String text, String title, String url, int type, ShareParams params) {
        shareText = text;
        shareTitle = title;
        shareUrl = url;
    }

    public static void shareWithParams(String image, String text, String title, String url, int type, ShareParams params) {
        share(image, text, title, url, type, params);
    }

    public static void setShareData(String image, String text, String title, String url, int type, ShareEntity entity) {
        share(image, text, title, url, type, null);
    }

    public static void setShareListener(Activity activity, ShareListener listener) {
        open(activity);
    }

    public static void show(Activity activity, ShareListener listener) {
        open(activity);
    }

    public static void shareWithCallback(Activity activity, ShareCallback callback) {
        open(activity);
    }

    private static void open(Activity activity) {
        String text = TextUtils.isEmpty(shareUrl) ? shareText : (shareText == null ? "" : shareText + " ") + shareUrl;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, shareTitle));
    }
}
