/*
 * Shows a WIN_AD form as an auto-scrolling pager. bindData reads every Style1 item for its title,
 * takes the lock flag and timer period from the first, and builds a TimerPagerLayout backed by
 * WinAdPagerAdapter, with page and touch listeners that hold this view. The timer runs only with
 * more than one item; onPause and onResume stop and restart it through stopAutoScroll and
 * startAutoScroll. onReset releases the pager and clears the title state, and onDestroy also
 * clears the item list.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.common.view.PagerListener;
import com.tormelin.common.view.SingleTouchListener;
import com.tormelin.common.view.TimerPagerLayout;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

import java.util.ArrayList;

/**
 * 窗口广告样式(Style1) 窗口滚动特效
 * 
 */
public class StyleWinAdFormView extends FormView {
	/**
	 * Set once any item has a non-empty title and cleared only in onReset; it decides the pager's
	 * title bar and the content height.
	 */
	private boolean hasTitle = false;
	/**
	 * canNotChange of the first item; 1 selects the 70dp height instead of 85dp.
	 */
	private int lockState;
	/**
	 * Holds the form's own dataItemList reference, so onDestroy's clear empties that list as well.
	 */
	ArrayList<ProtocolData.PortalItem_BaseStyle> items = null;
	TimerPagerLayout pagerLayout;
	String[] titles;
	/**
	 * Both listeners are created once per view and reused by every pager that bindData builds.
	 */
	private PagerListener pagerListener = new PagerChangeListener(this);
	private SingleTouchListener touchListener = new TouchListener(this);

	public StyleWinAdFormView(Context context) {
		super(context);
	}

	public StyleWinAdFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.WIN_AD;
	}

	@Override
	public final <E> void bindData(E data, Bundle bundle) {
        super.bindData(data, bundle);

        // Reset before parsing so a bind with no usable items falls back to the 85dp height.
        lockState = 0;
        TimerPagerLayout contentView;
		if (data != null && data instanceof ProtocolData.PortalForm) {
			ProtocolData.PortalForm portalForm = (ProtocolData.PortalForm) data;

			if (portalForm != null
					&& portalForm.style == NdDataConst.FormStyle.WIN_AD.value
					&& portalForm.dataItemList != null
					&& !portalForm.dataItemList.isEmpty()) {
                items = portalForm.dataItemList;

                ProtocolData.PortalItem_BaseStyle itemData;
				ProtocolData.PortalItem_Style1 styleData = null;

				int size = items.size();
				// Default interval is 3 seconds; a positive timer on the first item overrides it
				// in seconds, e.g. timer 5 gives 5000 ms.
				long period = 3000L;

				// One slot per item; items that are not Style1 leave null in their slot.
				titles = new String[size];

				for (int i = 0; i < size; i++) {
					itemData = items.get(i);

					if (itemData != null
							&& itemData instanceof ProtocolData.PortalItem_Style1) {
						styleData = (ProtocolData.PortalItem_Style1) itemData;
						if (i == 0) {
							lockState = styleData.canNotChange;
							if (styleData.timer > 0) {
								period = styleData.timer * 1000;
							}
						}

						titles[i] = styleData.title;

						if (!TextUtils.isEmpty(styleData.title)) {
							if (!hasTitle) {
								hasTitle = true;
							}
						}
					}
				}

				pagerLayout = new TimerPagerLayout(getContext(), null, 0,
						hasTitle);

				// Requires a non-null bundle; damping follows view_page_support_damping (default
				// true) during setup and is switched off after the timer starts.
				pagerLayout.setDampingSupport(bundle.getBoolean("view_page_support_damping", true));

				pagerLayout.setOnPagerChangedListener(pagerListener);
				pagerLayout.setOnSingleTouchListener(touchListener);

				if (hasTitle) {
					if (titles != null && titles.length > 0) {
						String title = titles[0];
						pagerLayout.setTitle(title);
					}
				}
				setStyleFlag(pagerLayout, 128);

				WinAdPagerAdapter pagerAdapter = new WinAdPagerAdapter(this);
				pagerAdapter.setItems(items);

				pagerLayout.setAdapter(pagerAdapter);

                // A nonzero item_page value stored on the StyleView moves the pager back to that
                // page.
                StyleView styleView = getStyleView();
                if (styleView != null) {
                    int findPosition = styleView.getIntValue("item_page", 0);
                    if (findPosition != 0) {
                        pagerLayout.setCurrentItem(findPosition);
                    }
                }

				// A single item never starts the timer; onResume applies the same size check.
				if (size > 1) {
					pagerLayout.setPeriod(period);
					pagerLayout.startTimer();
				}
                pagerLayout.setDampingSupport(false);
				contentView = pagerLayout;
			} else {
				contentView = null;
			}
		} else {
            contentView = null;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // lockState 1 gives 70dp and anything else 85dp, rounded to pixels; a title overrides both
        // with choosen_win_title_height.
        int scale = lockState == 1 ? 70 : 85;
        params.height = (int) (DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale) + 0.5);
        if (hasTitle) {
            params.height = (int) getResources().getDimension(
                    R.dimen.choosen_win_title_height);
        }
        setContentView(contentView, params);
	}

	@Override
	public final <E> void bindItem(E data, Bundle bundle) {
        return;
    }

	@Override
    public final void onReset() {
        super.onReset();

		if (pagerLayout != null) {
			pagerLayout.release();
		}
		hasTitle = false;
		titles = null;
	}

	public final void stopAutoScroll() {
		if (pagerLayout != null) {
			pagerLayout.stopTimer();
		}
	}

	public final void startAutoScroll() {
		if (pagerLayout != null) {
			pagerLayout.startTimer();
		}
	}

    @Override
    public final void onPause() {
        stopAutoScroll();
    }

    @Override
    public final void onResume() {
        if (items != null && items.size() > 1) {
            startAutoScroll();
        }
    }

    @Override
	public final void onDestroy() {
        super.onDestroy();
		// Clearing items also makes onResume skip restarting the timer afterwards.
		if (items != null) {
			items.clear();
			items = null;
		}

        if (pagerLayout != null) {
            pagerLayout.release();
        }
	}
}
