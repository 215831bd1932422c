package com.tormelin.common;

import com.tormelin.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens in the order they were last resumed; the last one is the top. */
public class ActivityStack {
    /** Picks screens; implement accept (matches is the same test under another name). */
    public interface ActivityFilter {
        default boolean accept(BaseActivity activity) {
            return matches(activity);
        }

        default boolean matches(BaseActivity activity) {
            return false;
        }
    }

    private static final ActivityStack instance = new ActivityStack();

    /** Screens open on their own rather than inside the main screen group. */
    public boolean singleMode;
    /** Set while the app closes all its screens. */
    public boolean exiting;

    private final List<BaseActivity> activities = new ArrayList<BaseActivity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    /** True while the top screen is resumed. */
    public static boolean isForeground() {
        BaseActivity top = instance.getTopActivity();
        return top != null && top.isEnable();
    }

    /** Puts the screen on top, moving it there if it is already in the stack. */
    public synchronized void setTopActivity(BaseActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public synchronized BaseActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The screen at the index counted from the top (0 is the top), null past the bottom. */
    public synchronized BaseActivity getActivity(int indexFromTop) {
        int i = activities.size() - 1 - indexFromTop;
        return i >= 0 && i < activities.size() ? activities.get(i) : null;
    }

    /** Takes the top screen off the stack. */
    public synchronized BaseActivity pop() {
        return activities.isEmpty() ? null : activities.remove(activities.size() - 1);
    }

    public synchronized void clear() {
        activities.clear();
    }

    public synchronized int size() {
        return activities.size();
    }

    public int getSize() {
        return size();
    }

    /** The topmost screen the filter accepts, or null. */
    public synchronized BaseActivity find(ActivityFilter filter) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.accept(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }

    public BaseActivity findActivity(ActivityFilter filter) { return find(filter); }

    public boolean hasActivity(ActivityFilter filter) { return find(filter) != null; }
}
