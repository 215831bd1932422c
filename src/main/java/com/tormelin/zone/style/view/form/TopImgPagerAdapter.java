/*
 * Slices the form's cover items into pager pages of `columns` covers each and builds fresh cover
 * views for each page, each wired to open its item's link through the form. setData swaps the
 * count, the column number and the list, and refresh then redraws. Because getItemPosition reports
 * every page as gone, a refresh rebuilds all pages instead of reusing them.
 */
package com.tormelin.zone.style.view.form;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.util.ArrayList;

import changdu.android.support.v4.view.PagerAdapter;

/**
 * Pages of book covers of a top image form, a row of rowCol covers per page; a cover opens its
 * item. The form's record count caps the items shown.
 */
public class TopImgPagerAdapter extends PagerAdapter {
    private final StyleTopImgFormView formView;
    private int recordCount;
    private int columns;
    private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

    public TopImgPagerAdapter(StyleTopImgFormView formView, long recordCount, int rowCol,
                              ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
        this.formView = formView;
        setData((int) recordCount, rowCol, items);
    }

    public void setData(int recordCount, int rowCol, ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
        this.recordCount = recordCount;
        // Clamped to at least one, so the page count never divides by zero; a rowCol of 0 or less
        // gives one cover per page.
        this.columns = Math.max(1, rowCol);
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private int itemCount() {
        int size = items == null ? 0 : items.size();
        // A record count of zero or less means no cap. For example, 7 items give 5 with
        // recordCount 5 and 7 with recordCount 0.
        return recordCount > 0 ? Math.min(size, recordCount) : size;
    }

    @Override
    public int getCount() {
        // Ceiling division: 5 items at 2 columns give (5 + 1) / 2 = 3 pages, the last holding one
        // cover, and no items give 0 pages.
        return (itemCount() + columns - 1) / columns;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setGravity(Gravity.CENTER);
        // Page 2 at 2 columns takes indices 4 up to min(count, 6), so the last page may hold fewer
        // covers, which the equal layout weights then widen.
        int end = Math.min(itemCount(), (position + 1) * columns);
        for (int i = position * columns; i < end; i++) {
            ProtocolData.PortalItem_BaseStyle item = items.get(i);
            StyleBookCoverView cover = new StyleBookCoverView(container.getContext());
            cover.setDrawablePullover(formView.getDrawablePullover());
            if (item instanceof ProtocolData.PortalItem_Style4) {
                cover.setImageUrl(((ProtocolData.PortalItem_Style4) item).img);
            } else if (item instanceof ProtocolData.PortalItem_Style3) {
                cover.setImageUrl(((ProtocolData.PortalItem_Style3) item).img);
            }
            cover.setOnClickListener(new HrefClickListener(formView, PortalItemUtil.getActionHref(item)));
            page.addView(cover, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
