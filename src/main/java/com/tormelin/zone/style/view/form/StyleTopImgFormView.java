/*
 * Shows a form of TOP_IMG items as a horizontally paged strip of book covers. bindData builds a
 * new PagerLayout and TopImgPagerAdapter for each valid form, sizes the strip from the default
 * cover height, and restores the page saved under item_page on the StyleView. startPaging and
 * stopPaging control auto-scroll. showPrevious and showNext step the inner ViewPager within its
 * adapter's bounds. findViewAt walks down from the ViewPager to the book cover under a point.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import changdu.android.support.v4.view.ViewPager;

import com.tormelin.common.view.CoverStyle;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.view.PagerListener;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleView;

public class StyleTopImgFormView extends FormView {

    private PagerLayout pagerLayout;
    private TopImgPagerAdapter pagerAdapter;

    public StyleTopImgFormView(Context context) {
        this(context, null);
    }

    private PagerListener pagerChangeListener = new TopImgPagerListener(this);

    public StyleTopImgFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.TOP_IMG;
    }

    @Override
    public final <E> void bindData(E data, Bundle bundle) {
        PagerLayout container = null;
        super.bindData(data, bundle);

        if (data != null && data instanceof ProtocolData.PortalForm) {
            ProtocolData.PortalForm topImgForm = (ProtocolData.PortalForm) data;
            if (topImgForm != null && topImgForm.style == NdDataConst.FormStyle.TOP_IMG.value && topImgForm.dataItemList != null && !topImgForm.dataItemList.isEmpty()) {
                pagerLayout = null;
                if (pagerLayout == null) {
                    pagerLayout = new PagerLayout(getContext());
                    // The bundle is dereferenced on this path, so callers must pass a non-null
                    // Bundle when the form is valid. Damping defaults to on.
                    pagerLayout.setDampingSupport(bundle.getBoolean("view_page_support_damping", true));
                    pagerLayout.setOnPagerChangedListener(pagerChangeListener);
                    pagerAdapter = new TopImgPagerAdapter(this, topImgForm.recordCount, topImgForm.rowCol, topImgForm.dataItemList);
                    pagerLayout.setAdapter(pagerAdapter);
                    setStyleFlags(pagerLayout, 128);
                }

                if (pagerAdapter != null) {
                    // On large screens the adapter receives one more than rowCol, so each page
                    // carries an extra column or row of items.
                    if(isLargeScreen()){
                        pagerAdapter.setData((int) topImgForm.recordCount, topImgForm.rowCol + 1, topImgForm.dataItemList);
                    }else{
                        pagerAdapter.setData((int) topImgForm.recordCount, topImgForm.rowCol, topImgForm.dataItemList);
                    }

                    pagerAdapter.refresh();
                }

                StyleView topView = getStyleView();
                if (topView != null) {
                    int cur = topView.getInt("item_page", 0);
                    // Page 0 is already the pager's starting page, so only a nonzero saved index
                    // needs to be applied.
                    if (cur != 0) {
                        pagerLayout.setCurrentItem(cur);
                    }
                }
                container = pagerLayout;
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int textHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, dm) + 0.5);
        int layoutPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm) + 0.5);
        // The height is the cover drawable's intrinsic height plus 30sp for a caption and 56dp of
        // padding, each rounded by adding 0.5 before truncation. At density 2 with font scale 1
        // and a 200 px cover, this gives 200 + 60 + 112 = 372 px.
        params.height = getResources().getDrawable(CoverStyle.getCoverResId(CoverStyle.DEFAULT)).getIntrinsicHeight() + textHeight + layoutPadding;
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm) + 0.5);
        setFormContent(container, params);
    }

    @Override
    public final <E> void refreshData(E data, Bundle bundle) {
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }
    }


    @Override
    public final View findViewAt(int x, int y) {
        View view = null;

        if (pagerLayout != null) {
            view = pagerLayout.getViewPager();
        }

        // The loop stops at the first StyleBookCoverView even though that view is a ViewGroup, so
        // the whole cover is returned rather than one of its children.
        while (view != null && view instanceof ViewGroup) {
            // here x and y are based view's coordinate system of viewgroup
            x = x - view.getLeft();
            y = y - view.getTop();

            view = findChildAt(view, x, y);

            if (view != null && view instanceof StyleBookCoverView) {
                break;
            }
        }

        return view;
    }

    public final void startPaging() {
        if (pagerLayout != null) {
            pagerLayout.startAutoScroll();
        }
    }

    public final void stopPaging() {
        if (pagerLayout != null) {
            pagerLayout.stopAutoScroll();
        }
    }


    public final ViewPager getViewPager() {
        return pagerLayout != null ? pagerLayout.getViewPager() : null;
    }

    public final void showPrevious() {
        ViewPager pager = getViewPager();
        // Going back is blocked at index 0, so the pager never wraps around.
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public final void showNext() {
        ViewPager pager = getViewPager();
        // The upper bound is count - 1, so with 5 pages, moving forward stops at index 4.
        if (pager != null && pager.getAdapter() != null && pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    @Override
    public final void release() {
        super.release();
    }

    /**
     * 是否是大屏手机
     */
    public final boolean isLargeScreen(){
        // The shorter screen side must be at least 1200 px regardless of orientation. For example,
        // 1080x2340 gives 1080 and is not large, while 1440x3040 gives 1440 and is large.
        return Math.min(getResources().getDisplayMetrics().heightPixels,getResources().getDisplayMetrics().widthPixels)>=1200;
    }

}
