/*
 * Binds one navigation entry to an item view: icon, title, red-dot marker and a white background
 * that turns light blue while pressed. bind picks corner rounding from the position and then hands
 * off to bindContent. bindContent also stores the action, the entry and the holder itself as view
 * tags so code that holds only the view can read them back.
 */
package com.tormelin.mvp.personal2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.frame.FrameUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;

public class NavigationViewHolder {
    /**
     * Keys for setTag(int, Object); they reuse resource ids so they cannot clash with other keyed
     * tags.
     */
    public static int TAG_NAVIGATION_DATA = R.id.style_click_wrap_data;
    public static int TAG_VIEW_HOLDER = R.id.style_view_holder;

    private ImageView iconView;
    private TextView titleView;
    public View itemView;
    private View redPointView;

    public NavigationViewHolder(View itemView) {
        iconView = itemView.findViewById(R.id.icon);
        titleView = itemView.findViewById(R.id.title);
        this.redPointView = itemView.findViewById(R.id.red_point);
        this.itemView = itemView;
    }

    public void bind(ProtocolData.Response_1204_Navigation navigation, int position) {
        // A null entry hides the whole item instead of clearing its fields.
        if (navigation == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        int leftOutSide = 0;
        int rightOutSide = 0;

        int radiusPx = 0;
        // Only positions 1 and 2 get 6dp rounding: position 1 rounds its left side, position 2 its
        // right side, and every other position stays square.
        if (position == 1 || position == 2) {
            radiusPx = FrameUtils.dpToPx(6.0f);
        }

        if (position == 1) {
            leftOutSide = radiusPx;
        }

        if (position == 2) {
            rightOutSide = radiusPx;
        }

        Context context = itemView.getContext();
        //创建正常和按压状态的圆角drawable
        GradientDrawable backgroundNormal1 = DrawableFactory.createGradient(context, Color.WHITE, 0, 0, new float[] {leftOutSide, leftOutSide, rightOutSide, rightOutSide, rightOutSide, rightOutSide, leftOutSide, leftOutSide});
        GradientDrawable backgroundPressed1 = DrawableFactory.createGradient(itemView.getContext(), Color.parseColor("#eaeeff"), 0, 0, new float[] {leftOutSide, leftOutSide, rightOutSide, rightOutSide, rightOutSide, rightOutSide, leftOutSide, leftOutSide});

        //按压时使用按压状态的背景
        Drawable background = DrawableFactory.createStateList(new int[][] { new int[] { android.R.attr.state_pressed },StateSet.WILD_CARD }, new Drawable[] {backgroundPressed1, backgroundNormal1});
        itemView.setBackground(background);

        bindContent(navigation);
    }

    /**
     * Expects a non-null entry; only bind checks for null.
     */
    public void bindContent(ProtocolData.Response_1204_Navigation navigation) {
        DrawablePulloverHolder.getPullover().pullForImageView(navigation.imgUrl, iconView);
        titleView.setText(navigation.title);
        // The plain tag holds just the action, while the keyed tags hold the full entry and this
        // holder.
        itemView.setTag(navigation.ndAction);
        itemView.setTag(TAG_NAVIGATION_DATA, navigation);
        itemView.setTag(TAG_VIEW_HOLDER, this);
        // The dot shows only when isShowRed is exactly 1; any other value hides it.
        redPointView.setVisibility(navigation.isShowRed == 1 ? View.VISIBLE: View.GONE);
    }
}
