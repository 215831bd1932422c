package com.tormelin.zone.style.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.DensityUtil;

/**
 * The images of a head ad (a Style18 item) in rows of colNum columns. The item's text is a JSON
 * array of {"img": url, "href": action}; a tap on an image hands its action to the listener.
 */
public class StyleHeadAdView extends LinearLayout {
    /** Told of the action of the image tapped. */
    public interface OnImageClickListener {
        void onImageClick(View view, String href);
    }

    private IDrawablePullover drawablePullover;
    private OnImageClickListener listener;
    private int colNum = 1;

    public StyleHeadAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setDrawablePullover(IDrawablePullover pullover) {
        drawablePullover = pullover;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Columns per row; a missing or bad number keeps one column.
     */
    public void setColNum(String num) {
        try {
            colNum = Math.max(1, Integer.parseInt(num.trim()));
        } catch (RuntimeException e) {
            colNum = 1;
        }
    }

    public void setData(String items) {
        removeAllViews();
        JSONArray array = TextUtils.isEmpty(items) ? null : JSON.parseArray(items);
        int size = array == null ? 0 : array.size();
        int gap = DensityUtil.dipToPx(6f);
        LinearLayout row = null;
        for (int i = 0; i < size; i++) {
            if (i % colNum == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = i == 0 ? 0 : gap;
                addView(row, rowLp);
            }
            JSONObject entry = array.getJSONObject(i);
            final String href = entry.getString("href");
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
            if (drawablePullover != null) {
                drawablePullover.pullForImageView(entry.getString("img"), image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(v, href);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = i % colNum == 0 ? 0 : gap;
            row.addView(image, lp);
        }
    }
}
