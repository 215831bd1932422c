package com.tormelin.common.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows a page of a pager going off and on screen: off screen its {@link Pausable} views are
 * paused and its auto-scrolling pagers stopped; back on screen those pagers scroll again.
 */
public class LayoutStateHelper {

    private static final Set<PagerLayout> STOPPED = Collections.newSetFromMap(new WeakHashMap<PagerLayout, Boolean>());

    public static void onInvisible(View page) {
        if (page instanceof Pausable) {
            ((Pausable) page).onPause();
        }
        if (page instanceof PagerLayout && ((PagerLayout) page).isAutoScrolling()) {
            ((PagerLayout) page).stopAutoScroll();
            STOPPED.add((PagerLayout) page);
        }
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                onInvisible(group.getChildAt(i));
            }
        }
    }

    public static void onVisible(View page) {
        if (page instanceof PagerLayout && STOPPED.remove(page)) {
            ((PagerLayout) page).startAutoScroll();
        }
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            for (int i = 0; i < group.getChildCount(); i++) {
                onVisible(group.getChildAt(i));
            }
        }
    }
}
