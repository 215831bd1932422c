package com.tormelin.zone.adapter.creator;

import android.view.View;
import android.widget.ListView;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.DrawablePulloverHolder;

/**
 * Base of the list row creators: keeps the list, click listener and state key that the list hands
 * over. Subclasses build the row view in createView.
 */
public abstract class BaseDividerCreator<D> implements ViewCreator<D> {
    protected ClickListener clickListener;
    protected ListView listView;
    protected String key;

    @Override
    public void destroy() {
        clickListener = null;
        listView = null;
    }

    @Override
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void attachListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Binds data again to the row at position if that row is on screen.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void notifyItemChanged(int position, Object data) {
        if (listView == null) {
            return;
        }
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View child = listView.getChildAt(index);
        if (child != null) {
            createView(child.getContext(), DrawablePulloverHolder.getPullover(), (D) data, child, listView);
        }
    }

    /**
     * The click listener class named formName, or null when there is none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Class<ClickListener> findClass(String formName) {
        try {
            Class<?> clazz = Class.forName(formName);
            if (ClickListener.class.isAssignableFrom(clazz)) {
                return (Class<ClickListener>) clazz;
            }
        } catch (Throwable e) {
            LogUtil.printException(e);
        }
        return null;
    }

    @Override
    public void setKey(String saveKey) {
        this.key = saveKey;
    }
}
