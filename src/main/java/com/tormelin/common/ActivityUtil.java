package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.home.Changdu;

/**
 * One-shot requests for the home screen to show its store, shelf or finder tab; the home screen
 * reads and clears them when it resumes.
 */
public class ActivityUtil {
    private static boolean showStore;
    private static boolean showShelf;
    private static boolean showFinder;

    public static boolean isShowStore() {
        return showStore;
    }

    public static void setShowStore(boolean show) {
        showStore = show;
    }

    public static boolean isShowShelf() {
        return showShelf;
    }

    public static void setShowShelf(boolean show) {
        showShelf = show;
    }

    public static void setShowFinder(boolean show) {
        showFinder = show;
    }

    /** Returns to the home screen on its shelf tab. */
    public static void openBookshelf(Activity activity) {
        showShelf = true;
        openHome(activity);
    }

    /** Returns to the home screen on its store tab. */
    public static void openBookStore(Activity activity) {
        showStore = true;
        openHome(activity);
    }

    private static void openHome(Activity activity) {
        Intent intent = new Intent(activity, Changdu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Rebuilds the screen, e.g. after a language change. */
    public static void reload(Activity activity) {
        activity.recreate();
    }
}
