/*
 * Supplies one full-size ImageView per banner item to the pager, and setItems swaps the list and
 * notifies the pager at once. A picture is loaded only for Style1 items with a non-empty image
 * url, through the form's image loader. Any other item, or a form without a loader, leaves a blank
 * page that still counts.
 */
package com.tormelin.zone.style.view.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

import changdu.android.support.v4.view.PagerAdapter;

/**
 * Pages of an ad banner form: one picture per item.
 */
public class WinAdPagerAdapter extends PagerAdapter {
    private final StyleWinAdFormView formView;
    private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

    public WinAdPagerAdapter(StyleWinAdFormView formView) {
        this.formView = formView;
    }

    public void setItems(ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be bound before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ProtocolData.PortalItem_BaseStyle item = items.get(position);
        if (item instanceof ProtocolData.PortalItem_Style1 && formView.getDrawablePullover() != null
                && !TextUtils.isEmpty(((ProtocolData.PortalItem_Style1) item).img)) {
            formView.getDrawablePullover().pullForImageView(((ProtocolData.PortalItem_Style1) item).img, image);
        }
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page is the image view itself, so the object returned by instantiateItem is the
        // view removed here and matched in isViewFromObject.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
