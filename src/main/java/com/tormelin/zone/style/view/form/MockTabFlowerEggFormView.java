/*
 * Builds one tappable row for a Style7 portal item and passes it to attachLayout from the base
 * class, with a fixed height of 46dp. The row is a horizontal LinearLayout holding an icon and a
 * one-line title. The action type parsed from data.href picks the icon and title. Flower and egg
 * rows show a count, and take their selected and enabled state from getBoolData and getIntData;
 * chapter and batch rows use fixed icons; any other type loads data.img through drawablePullover.
 * A StyleClickListener then gets the row, the icon, the title, a flower/egg flag and the item.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.DrawableSizeUtil;
import com.tormelin.common.view.StyledTextHelper;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionHrefParser;

public class MockTabFlowerEggFormView extends MockTabBaseFormView {
    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.MockType.DETAIL_FLOWER_EGG;
    }

    public MockTabFlowerEggFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MockTabFlowerEggFormView(Context context) {
        super(context);
    }

    @Override
    public final <E> void bindItem(E item, Bundle boundle) {
        super.bindItem(item, boundle);
        LinearLayout layout = null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT height is replaced by a fixed 46dp, rounded to the nearest pixel by
        // adding 0.5 before the int cast; at density 1.5 this is 69.0 + 0.5, which becomes 69px.
        rootLp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.f, dm) + 0.5f);
        if (item != null && item instanceof ProtocolData.PortalItem_BaseStyle) {
            ProtocolData.PortalItem_BaseStyle styleData = (ProtocolData.PortalItem_BaseStyle) item;
            // The Bundle must be non-null for a row to be built, because it supplies the item's
            // position; otherwise layout stays null.
            if (styleData != null && (styleData instanceof ProtocolData.PortalItem_Style7) && boundle != null) {
                ProtocolData.PortalItem_Style7 data = (ProtocolData.PortalItem_Style7) styleData;
                int index = boundle.getInt("data_index", 0);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Position 0, which is also the default when "data_index" is absent, uses the left
                // gutter dimension; every other index uses the right one. The chosen value becomes
                // the row's left padding.
                int paddingLeft = (int) getResources().getDimension(index == 0 ? R.dimen.h_form_floweregg_gutter_left : R.dimen.h_form_floweregg_gutter_right);
                int screenWidth = metrics.widthPixels;
                int paddingSpace = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1, metrics) + 0.5f);
                // Half the screen width after a 1dp gap is the space one cell has. On a 1080px
                // screen at density 3, paddingSpace is 3 and itemGutter is (1080 - 3) / 2 = 538.
                int itemGutter = (screenWidth - paddingSpace) / 2;
                int space = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, metrics) + 0.5f);
                layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setBackgroundResource(R.drawable.tab_home_item_bg_selector);
                layout.setPadding(paddingLeft, 0, 0, 0);

                ImageView ivFlowerEgg = new ImageView(getContext());
                ivFlowerEgg.setScaleType(ImageView.ScaleType.FIT_XY);
                applyViewType(ivFlowerEgg, 16);

                LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layout.addView(ivFlowerEgg, imgLp);

                TextView tvTitle = new TextView(getContext());
                tvTitle.setTextColor(getResources().getColorStateList(
                        R.color.myzone_cell_item_txt));
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setSingleLine(true);
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvTitle.setTextSize(16);
                applyViewType(tvTitle, 2);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The 10dp space separates the icon from the title and is also subtracted in the
                // width checks below.
                params.leftMargin = space;
                layout.addView(tvTitle, params);
                // true for flower and egg items
                boolean isFlowerEgg = false;
                // getActionType must not return null here, because switching on a null enum throws
                // NullPointerException.
                NdDataConst.FrameUserDoType actionType = ActionHrefParser.getActionType(data.href);
                switch (actionType) {
                    case FLOWER:
                        isFlowerEgg = true;
                        // The same flag drives two things: the icon's selected state, and whether
                        // the row is disabled below.
                        boolean flowerModeCache = getBoolData("data_has_flower", false);
                        ivFlowerEgg.setImageResource(R.drawable.flower);
                        ivFlowerEgg.setSelected(flowerModeCache);
                        int flowerNum = getIntData("data_num_flower", 0);
                        String flowerCache = getResources().getString(R.string.form_catalog_flowerdesc,
                                data.caption, String.valueOf(flowerNum));
                        tvTitle.setText(StyledTextHelper.fromHtml(getContext(), flowerCache));
                        // 如果投花text放不下则让整个view居中
                        int splitWidth = itemGutter - paddingLeft - DrawableSizeUtil.getSize(2130837974).width - space;
                        if (tvTitle.getPaint().measureText(tvTitle.getText().toString()) >= splitWidth) {
                            layout.setPadding(0, 0, 0, 0);
                            layout.setGravity(Gravity.CENTER);
                        }
                        // When the flag is true the row is disabled, so the selector background
                        // shows its disabled state, and a View with a click listener does not
                        // deliver clicks while disabled.
                        layout.setEnabled(!flowerModeCache);
                        break;
                    case EGG:
                        isFlowerEgg = true;
                        boolean eggModeCache = getBoolData("data_has_egg", false);
                        ivFlowerEgg.setImageResource(R.drawable.form_egg_logo);
                        ivFlowerEgg.setSelected(eggModeCache);
                        int eggNum = getIntData("data_num_egg", 0);
                        String eggCache = getResources().getString(R.string.form_catalog_flowerdesc,
                                data.caption, String.valueOf(eggNum));
                        tvTitle.setText(StyledTextHelper.fromHtml(getContext(), eggCache));
                        // 如果砸蛋text放不下则让整个view居中
                        splitWidth = itemGutter - paddingLeft - DrawableSizeUtil.getSize(2130837969).width - space;
                        if (tvTitle.getPaint().measureText(tvTitle.getText().toString()) >= splitWidth) {
                            layout.setPadding(0, 0, 0, 0);
                            layout.setGravity(Gravity.CENTER);
                        }
                        // Same rule as the flower row: a true egg flag disables the row.
                        layout.setEnabled(!eggModeCache);
                        break;
                    // Chapter and batch rows show the plain caption with no count, and leave
                    // isFlowerEgg false.
                    case CHAPTER:
                        ivFlowerEgg.setImageResource(R.drawable.form_card_logo);
                        tvTitle.setText(data.caption);
                        break;
                    case BATCH:
                        ivFlowerEgg.setImageResource(R.drawable.form_gift_logo);
                        tvTitle.setText(data.caption);
                        break;
                    default:
                        // The image loads through ImageLoadCallback, which holds this view and the
                        // icon. With no drawablePullover or an empty img, the icon is removed from
                        // layout with GONE, so the title sits alone after the left padding; the
                        // caption is set in both cases.
                        if (drawablePullover != null && !TextUtils.isEmpty(data.img)) {
                            drawablePullover.pullDrawable(null, data.img, new ImageLoadCallback(this, ivFlowerEgg));
                            tvTitle.setText(data.caption);
                        } else {
                            ivFlowerEgg.setVisibility(View.GONE);
                            tvTitle.setText(data.caption);
                        }
                        break;
                }
                applyViewType(ivFlowerEgg, 16);
                applyViewType(tvTitle, 2);
                // isFlowerEgg reaches the listener as true only for FLOWER and EGG rows.
                layout.setOnClickListener(new StyleClickListener(this, layout, ivFlowerEgg, isFlowerEgg, tvTitle, data));
            }
        }
        // This runs even when the item was not a Style7 or the Bundle was null; in that case
        // attachLayout gets a null layout with the 46dp params.
        attachLayout(layout, rootLp);
    }
}
