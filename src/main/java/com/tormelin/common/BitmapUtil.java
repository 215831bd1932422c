package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.constant.AppConstants;

import java.io.File;

/** Bitmap helpers: recycling checks, density, rounded copies and drawable sizes. */
public class BitmapUtil {
    /** Flag bit of {@link #applyFlags}: the bitmap is opaque. */
    private static final int FLAG_OPAQUE = 1;

    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isNullOrRecycled(Bitmap bitmap) {
        return isRecycled(bitmap);
    }

    /** True for a null drawable or a bitmap drawable whose bitmap is missing or recycled. */
    public static boolean isInvalid(Drawable d) {
        return d == null || (d instanceof BitmapDrawable && isRecycled(((BitmapDrawable) d).getBitmap()));
    }

    public static void recycle(Bitmap bitmap) {
        if (!isRecycled(bitmap)) {
            bitmap.recycle();
        }
    }

    /** Marks the bitmap as drawn for the given screen density. */
    public static Bitmap applyDensity(Bitmap bitmap, int density) {
        bitmap.setDensity(density);
        return bitmap;
    }

    /** Applies the flag bits; bit 1 marks the bitmap opaque. */
    public static Bitmap applyFlags(Bitmap bitmap, int flags) {
        if ((flags & FLAG_OPAQUE) != 0) {
            bitmap.setHasAlpha(false);
        }
        return bitmap;
    }

    public static Bitmap applyDensityWithFlags(Bitmap bitmap, int density, int flags) {
        return applyFlags(applyDensity(bitmap, density), flags);
    }

    /** A round copy of the bitmap, cut from its centre. */
    public static Bitmap createRounded(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /** A copy of the bitmap with corners of the given radius in pixels. */
    public static Bitmap createRoundedCorner(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Intrinsic size of a drawable resource. */
    public static ImageSize getImageSize(int resId) {
        Drawable d = AppConstants.getContext().getResources().getDrawable(resId);
        return new ImageSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    /** The folder part of filePath: the path without its trailing fileName. */
    public static String getPathPrefix(String filePath, String fileName) {
        if (fileName != null && filePath.endsWith(fileName)) {
            String prefix = filePath.substring(0, filePath.length() - fileName.length());
            return prefix.endsWith(File.separator) ? prefix.substring(0, prefix.length() - 1) : prefix;
        }
        return new File(filePath).getParent();
    }
}
