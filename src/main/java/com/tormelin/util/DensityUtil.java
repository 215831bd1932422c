package com.tormelin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.util.Locale;

/** Size conversions with the screen's display metrics, and small view helpers of the style pages. */
public class DensityUtil {
    /** Side of a price icon in dp. */
    private static final float ICON_SIZE_DP = 19F;

    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }

    public static float dipToPxFloat(float dip) {
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    /** Dip to whole pixels, rounded half up. */
    public static int dipToPx(float dip) {
        return (int) (dipToPxFloat(dip) + 0.5F);
    }

    public static int dip2px(float dip) { return dipToPx(dip); }

    public static int dp2px(float dip) { return dipToPx(dip); }

    public static int convertDip(float dip) { return dipToPx(dip); }

    public static int getIconSize() {
        return dipToPx(ICON_SIZE_DP);
    }

    /** Shows the image inside the frame drawable, which becomes the view's background. */
    public static void setFrameImage(ImageView view, Drawable frame, Drawable image) {
        view.setBackgroundDrawable(frame);
        view.setImageDrawable(image);
    }

    public static void applyImage(ImageView view, Drawable frame, Drawable image) {
        setFrameImage(view, frame, image);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True for a path ending in a common image extension. */
    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    /** The url of a book's style page (8001): its resource type and book id. */
    public static String getStyleParam(int resType, String bookId) {
        return new com.tormelin.netprotocol.netreader.NetWriter().append("resType", resType).append("bookId", bookId).url(8001);
    }
}
