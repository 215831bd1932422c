package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.tormelin.frame.activity.AbsActivityGroup;
import com.tormelin.zone.style.BaseStyleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Activity group that hosts its pages as a back stack inside a container view. Subclasses name
 * the container and decide which pages are single-top, kept alive when covered, or resident
 * (never destroyed when popped).
 */
public abstract class AbstractActivityGroup extends AbsActivityGroup {
    /** Launch extra: true plays the backward (pop) animation when the page is shown. */
    public static final String KEY_BACKWARD = "backward";
    private static final String KEY_TRACK_POSITION = "track_position";

    private final List<ActivityEntry> stack = new ArrayList<>();
    private int sequence;
    private long pendingTrackPosition;
    private GestureDetector flingDetector;

    /** One hosted page: its LocalActivityManager id and class. */
    public static class ActivityEntry {
        public final String id;
        public final Class<? extends Activity> activityClass;

        ActivityEntry(String id, Class<? extends Activity> activityClass) {
            this.id = id;
            this.activityClass = activityClass;
        }
    }

    /** The view the pages are shown in. */
    protected ViewGroup getContainerView() {
        return getContentContainer();
    }

    /** Same as getContainerView, for groups that name it so. */
    protected ViewGroup getContentContainer() {
        return null;
    }

    protected boolean shouldShowNavigationBar() {
        return false;
    }

    protected boolean shouldShowTabs() {
        return false;
    }

    /** One instance per class: a second launch brings the first back. */
    protected boolean isSingleTop(Class<? extends Activity> clazz) {
        return true;
    }

    /** False destroys a page of this class as soon as another page covers it. */
    protected boolean isKeepAlive(Class clazz) {
        return true;
    }

    /** A resident page survives being popped; it is only hidden. */
    protected boolean isResident(ActivityEntry element) {
        return false;
    }

    /** A resident group stays open when back is pressed on its root page. */
    protected boolean isResidentGroup() {
        return false;
    }

    protected boolean isFlingExitEnabled() {
        return true;
    }

    /** Id of the tab whose page is shown; 0 in groups without tabs. */
    public int getCurrentTabId() {
        return 0;
    }

    /** Called when the group comes back to the front, to refresh what it shows. */
    public void onRefresh() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onRefresh();
    }

    /** Called after the shown page changed; isStartActivity is false when a page was left. */
    public void onGroupActivityChanged(boolean isStartActivity, int groupName) {
    }

    /** Track position handed to the next page launched. */
    public void setTrackPosition(long trackPosition) {
        pendingTrackPosition = trackPosition;
    }

    public String startGroupActivity(Class<? extends Activity> clazz, Bundle extras, int flags) {
        return launchActivity(null, clazz, extras, flags, extras != null && extras.getBoolean(KEY_BACKWARD));
    }

    public String startNestedActivity(Class<? extends Activity> clazz, Bundle extras, int flags) {
        return startGroupActivity(clazz, extras, flags);
    }

    /**
     * Shows a page. With CLEAR_TOP the pages above an earlier instance are popped; otherwise an
     * earlier instance is moved to the top. Returns the page id.
     */
    public String launchActivity(String id, Class<? extends Activity> clazz, Bundle extras, int flags, boolean backward) {
        if (id == null) {
            id = isSingleTop(clazz) ? clazz.getName() : clazz.getName() + "#" + (++sequence);
        }
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (pendingTrackPosition > 0 && !intent.hasExtra(KEY_TRACK_POSITION)) {
            intent.putExtra(KEY_TRACK_POSITION, pendingTrackPosition);
        }
        pendingTrackPosition = 0;
        intent.addFlags(flags);

        ActivityEntry previous = top();
        int index = indexOf(id);
        if (index >= 0) {
            ActivityEntry entry = stack.get(index);
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > index + 1) {
                    release(stack.remove(stack.size() - 1));
                }
            } else {
                stack.remove(index);
                stack.add(entry);
            }
        } else {
            stack.add(new ActivityEntry(id, clazz));
        }
        if (previous != null && previous != top() && stack.contains(previous) && !isKeepAlive(previous.activityClass)) {
            stack.remove(previous);
            release(previous);
        }
        show(id, intent, backward);
        return id;
    }

    public boolean canGoBack() {
        return stack.size() > 1;
    }

    /** Pops the shown page; on the root page it closes the group unless it is resident. */
    public void goBack() {
        if (!canGoBack()) {
            if (!isResidentGroup()) {
                finish();
            }
            return;
        }
        release(stack.remove(stack.size() - 1));
        showTop();
    }

    public void backToRoot() {
        if (!canGoBack()) {
            return;
        }
        while (stack.size() > 1) {
            release(stack.remove(stack.size() - 1));
        }
        showTop();
    }

    /** Removes a page that finished itself and shows the one below; the group closes with its last page. */
    void finishChild(Activity child) {
        int index = indexOf(child);
        if (index < 0) {
            return;
        }
        boolean shown = index == stack.size() - 1;
        ActivityEntry entry = stack.remove(index);
        getLocalActivityManager().destroyActivity(entry.id, true);
        if (stack.isEmpty()) {
            finish();
        } else if (shown) {
            showTop();
        }
    }

    private void release(ActivityEntry entry) {
        if (!isResident(entry)) {
            getLocalActivityManager().destroyActivity(entry.id, true);
        }
    }

    private ActivityEntry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private int indexOf(String id) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(Activity child) {
        for (int i = 0; i < stack.size(); i++) {
            if (getLocalActivityManager().getActivity(stack.get(i).id) == child) {
                return i;
            }
        }
        return -1;
    }

    private void showTop() {
        ActivityEntry entry = top();
        if (entry != null) {
            Activity activity = getLocalActivityManager().getActivity(entry.id);
            Intent intent = activity != null ? activity.getIntent() : new Intent(this, entry.activityClass);
            show(entry.id, intent, true);
        }
        onGroupActivityChanged(false, 0);
    }

    private void show(String id, Intent intent, boolean backward) {
        Window window = getLocalActivityManager().startActivity(id, intent);
        ViewGroup container = getContainerView();
        if (window == null || container == null) {
            return;
        }
        View view = window.getDecorView();
        Activity page = getLocalActivityManager().getActivity(id);
        // a style page inside the group sets no content view: it hands the group its root view
        if (page instanceof BaseStyleActivity && ((BaseStyleActivity) page).getRootView() != null) {
            view = ((BaseStyleActivity) page).getRootView();
        }
        // a page removed while its entering animation runs would be kept and drawn over the pages shown after it
        view.clearAnimation();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
        }
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.startAnimation(AnimationUtils.loadAnimation(this, backward ? R.anim.in_from_left : R.anim.in_from_right));
    }

    /** A fast fling to the right goes back, when the group allows it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isFlingExitEnabled() && canGoBack()) {
            if (flingDetector == null) {
                flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1 != null && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) * 2 && velocityX > 1000) {
                            goBack();
                            return true;
                        }
                        return false;
                    }
                });
            }
            if (flingDetector.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static AbstractActivityGroup groupOf(Activity activity) {
        if (activity instanceof AbstractActivityGroup) {
            return (AbstractActivityGroup) activity;
        }
        return activity != null && activity.getParent() instanceof AbstractActivityGroup
                ? (AbstractActivityGroup) activity.getParent() : null;
    }

    /**
     * Opens a page in the group of the given page (or group); outside a group it is started as a
     * normal activity. Returns the page id, or null outside a group.
     */
    private static String open(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
        AbstractActivityGroup group = groupOf(activity);
        if (group != null) {
            return group.startGroupActivity(clazz, extras, flags);
        }
        Intent intent = new Intent(activity, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent.addFlags(flags));
        return null;
    }

    /** Static access for pages: open, leave and query their group. */
    public static class ActivityGroupManager {
        private static final WeakHashMap<Activity, Boolean> redirecting = new WeakHashMap<>();

        public static String start(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
            return open(activity, clazz, extras, flags);
        }

        public static String startActivity(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
            return open(activity, clazz, extras, flags);
        }

        public static String launch(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
            return open(activity, clazz, extras, flags);
        }

        public static String startGroupActivity(Activity activity, Class<? extends Activity> clazz, int flags) {
            return open(activity, clazz, null, flags);
        }

        public static String startGroupActivityForName(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
            return open(activity, clazz, extras, flags);
        }

        public static void goBack(Activity child) {
            AbstractActivityGroup group = groupOf(child);
            if (group != null) {
                group.goBack();
            }
        }

        public static void finishActivity(Activity child) {
            finishChild(child);
        }

        public static void finishChild(Activity child) {
            AbstractActivityGroup group = groupOf(child);
            if (group != null) {
                group.finishChild(child);
            }
        }

        public static boolean isManaged(Activity child) {
            AbstractActivityGroup group = groupOf(child);
            return group != null && group != child && group.indexOf(child) >= 0;
        }

        /** Guards a page that sends the group elsewhere while closing from doing it twice. */
        public static boolean isRedirecting(Activity activity) {
            return redirecting.containsKey(activity);
        }

        public static void markRedirecting(Activity activity) {
            redirecting.put(activity, Boolean.TRUE);
        }
    }

    /** The same operations under the names the older pages use. */
    public static class GroupNavigator {

        public static boolean hasPrevious(Activity child) {
            AbstractActivityGroup group = groupOf(child);
            return group != null && group.indexOf(child) > 0;
        }

        public static void remove(Activity child) {
            ActivityGroupManager.finishChild(child);
        }

        public static String start(Activity activity, Class<? extends Activity> clazz, int flags) {
            return open(activity, clazz, null, flags);
        }

        public static String start(Activity activity, Class<? extends Activity> clazz, Bundle extras, int flags) {
            return open(activity, clazz, extras, flags);
        }
    }
}
