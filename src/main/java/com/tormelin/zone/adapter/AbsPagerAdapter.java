package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over a list of items, one page per item, that can loop: with looping on and more than
 * one item the pager reports many rounds of the items, so it can keep turning.
 */
public abstract class AbsPagerAdapter<D> extends PagerAdapter {
    private static final int LOOP_ROUNDS = 200;
    private final List<D> items = new ArrayList<>();
    private boolean loopEnabled;

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public void setRewards(List<D> rewards) {
        items.clear();
        if (rewards != null) {
            items.addAll(rewards);
        }
        notifyDataSetChanged();
    }

    /** Number of items, without the loop rounds. */
    public int getRealCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        int size = items.size();
        return loopEnabled && size > 1 ? size * LOOP_ROUNDS : size;
    }

    protected abstract View createItemView(Context context);

    /** Binds a page; items starts at the page's own item. */
    protected abstract void bindItem(View itemView, List<D> items, int realPosition);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int real = items.isEmpty() ? 0 : position % items.size();
        View view = createItemView(container.getContext());
        bindItem(view, items.subList(real, items.size()), real);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
