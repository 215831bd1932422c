/*
 * Resource look-ups that need no Context from the caller: each method fetches the Resources from
 * AppConstants.getContext() at call time, with nothing cached. The tint overloads build on the
 * plain drawable look-up, and getBool and getTintDrawable are second names for getBoolean and the
 * tinting getDrawable.
 */
package com.tormelin.frameutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.constant.AppConstants;

/** Resource look-ups through the application context. */
public class ResourceUtil {
    private static Context context() {
        return AppConstants.getContext();
    }

    private static Resources res() {
        return context().getResources();
    }

    public static String getString(int resId) {
        return res().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return res().getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return res().getStringArray(resId);
    }

    public static int[] getIntArray(int resId) {
        return res().getIntArray(resId);
    }

    public static boolean getBoolean(int resId) {
        return res().getBoolean(resId);
    }

    public static boolean getBool(int resId) {
        return getBoolean(resId);
    }

    public static int getInteger(int resId) {
        return res().getInteger(resId);
    }

    public static int getColor(int resId) {
        return res().getColor(resId);
    }

    public static float getDimension(int resId) {
        return res().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return res().getDrawable(resId);
    }

    /** The drawable tinted with the given colour. */
    public static Drawable getDrawable(int tint, int resId) {
        // mutate() gives this drawable its own state before setTint, so the tint does not carry
        // over to other drawables loaded from the same resource.
        Drawable d = getDrawable(resId).mutate();
        d.setTint(tint);
        return d;
    }

    public static Drawable getTintDrawable(int tint, int resId) {
        return getDrawable(tint, resId);
    }

    /** Id of the drawable of that name, 0 when there is none. */
    public static int getDrawableId(String name) {
        // The search covers only the "drawable" type in the app's own package, so a name from
        // another package resolves to 0.
        return res().getIdentifier(name, "drawable", context().getPackageName());
    }
}
