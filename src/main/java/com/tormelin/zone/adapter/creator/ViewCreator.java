/*
 * Contract for objects that build or rebind list row views for a data type D. Implementations also
 * take a click listener, a list view, change notifications and a save key, and are torn down
 * through destroy.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.common.data.IDrawablePullover;

/**
 * 创建view
 */
public interface ViewCreator<D> {

    /**
     * Callback given the clicked view together with the data object behind it.
     */
    public interface ClickListener {

        public void onClick(View view, Object data);
    }

    /**
     * 创建view
     */
    public View createView(Context context, IDrawablePullover drawablePullover, D data,
                           View convertView, ViewGroup container);

    /**
     * 销毁
     */
    public void destroy();

    /**
     * 设置点击事件
     */
    public void setClickListener(ClickListener listener);

    public void attachListView(ListView listView);

    /**
     * 通知页面刷新
     */
    public void notifyItemChanged(int position, Object data);

    /**
     * 根据表单名查找类
     */
     Class<ClickListener> findClass(String formName);

    public void setKey(String saveKey);
}
