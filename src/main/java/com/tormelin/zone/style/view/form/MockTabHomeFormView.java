/*
 * Builds a 50dp-high row for a Style7 portal item: a 30x30dp icon with an 8dp right margin,
 * followed by the single-line caption, with the pair centred both ways inside the row. The icon is
 * requested from drawablePullover through a SearchItemHolder only when data.img is non-empty.
 * Otherwise the ImageView stays empty but still takes its 30dp slot. The finished row, or null
 * when the item is not a Style7 or the Bundle is null, goes to attachLayout.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

public class MockTabHomeFormView extends MockTabBaseFormView {
    public MockTabHomeFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MockTabHomeFormView(Context context) {
        super(context);
    }

    /**
     * The override is empty and does not call super, so any base-class unbind logic does not run
     * for this view.
     */
    @Override
    public final <E> void unbindItem(E item, Bundle boundle) {

    }

    @Override
    public final <E> void bindItem(E item, Bundle boundle) {
        super.bindItem(item, boundle);
        LinearLayout layout = null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The height is fixed at 50dp rounded to the nearest pixel; at density 2.0 that is 100.5,
        // which becomes 100px.
        rootLp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.f, dm) + 0.5f);
        if (item != null && item instanceof ProtocolData.PortalItem_BaseStyle) {
            ProtocolData.PortalItem_BaseStyle styleData = (ProtocolData.PortalItem_BaseStyle) item;
            // A non-null Bundle is required even though none of its values are read in this
            // method.
            if (styleData != null && (styleData instanceof ProtocolData.PortalItem_Style7) && boundle != null) {
                ProtocolData.PortalItem_Style7 data = (ProtocolData.PortalItem_Style7) styleData;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // CENTER gravity with no padding centres the icon and caption together in the row.
                layout.setGravity(Gravity.CENTER);
                layout.setBackgroundResource(R.drawable.tab_home_item_bg_selector);
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 加载图片
                if (!TextUtils.isEmpty(data.img) && drawablePullover != null) {
                    // The load is only started here; the image reaches imageView later through the
                    // SearchItemHolder callback.
                    drawablePullover.pullDrawable(null, data.img, new SearchItemHolder(MockTabHomeFormView.this, imageView));
                }
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // The icon's size is fixed, so any image is scaled to it by FIT_XY; at density
                // 2.0, 30dp becomes 60px and the 8dp margin becomes 16px.
                lpImage.height = (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, metrics) + 0.5f);
                lpImage.width = (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, metrics) + 0.5f);
                lpImage.rightMargin = (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, metrics) + 0.5f);
                layout.addView(imageView, lpImage);
                TextView textView = new TextView(getContext());
                textView.setTextColor(getResources().getColorStateList(
                        R.color.myzone_cell_item_txt));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine(true);
                textView.setTextSize(16);
                textView.setText(data.caption);
                applyViewType(textView, 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layout.addView(textView, params);
            }
        }
        // A null layout is passed on unchanged when no row was built.
        attachLayout(layout, rootLp);
    }

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.MockType.TAB_HOME;
    }
}
