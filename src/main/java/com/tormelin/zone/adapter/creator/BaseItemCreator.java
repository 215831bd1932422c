package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.common.data.IDrawablePullover;

/**
 * A row creator that inflates one layout, keeps its views in a holder set as the view's tag and
 * binds the row's data to the holder.
 */
public abstract class BaseItemCreator<H extends ItemHolder, D> extends BaseDividerCreator<D> {
    private final int layoutId;

    public BaseItemCreator(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View createView(Context context, IDrawablePullover drawablePullover, D data, View convertView,
                           ViewGroup container) {
        H holder;
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            convertView = LayoutInflater.from(context).inflate(layoutId, container, false);
            holder = createHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindHolder(holder, data, drawablePullover, context);
        return convertView;
    }

    protected abstract H createHolder(Context context, View view);

    protected abstract void bindHolder(H holder, D data, IDrawablePullover drawablePullover, Context context);
}
