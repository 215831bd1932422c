/*
 * Lists payment methods as tabs that show a remotely loaded icon and a check mark. The check mark
 * is selected when the tab's type equals `selectedType`. `bindData` draws the themed border,
 * stores the datum in the item view's `style_click_wrap_data` tag and sizes the icon from a `size`
 * query parameter in the icon URL. `onBindViewHolder` then requests the icon and uses that tag to
 * ignore results that arrive after the holder has moved to another item.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.ColorUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/**
 * 支付方式列表适配器
 */
public class PayTabAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_20002_Tab, PayTabAdapter.PayTabViewHolder> {

    /**
     * -1 selects no tab unless some tab's type is -1. A change shows only on rows bound after it.
     */
    private int selectedType = -1;
    /**
     * Passed to `HtmlWrapper.bindBitmap`; its `recycle()` is called when an icon fails to load.
     */
    ViewBasedPage.Recyclable callback;

    public PayTabAdapter(Context context) {
        super(context);
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setCallback(ViewBasedPage.Recyclable callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(PayTabViewHolder holder, ProtocolData.Response_20002_Tab datum, int i, int viewType) {
        super.onBindViewHolder(holder, datum, i, viewType);

        holder.checkView.setSelected(selectedType == datum.type);

        // The URL choice matches the one in `bindData`, so the size parsed there belongs to the
        // icon loaded here.
        String url = AppSettings.getInstance().isDayMode() ? datum.iconUrl : datum.iconBlackUrl;

        // The icon is requested on every bind. Results apply only while the holder still shows
        // this item. On failure callback.recycle() runs and iconView is cleared.
        DrawablePulloverHolder.getPullover().pullDrawable(context, url, 0, 0, 0, new IDrawablePullover.DisplayCallbackAdapter() {
            @Override
            public void onError(String resLocalPath, int errorId, String errorMsg) {
                if (callback != null)
                    callback.recycle();
                if (holder.itemView.getTag(R.id.style_click_wrap_data) == datum)
                    holder.iconView.setImageDrawable(null);
            }

            @Override
            public void onBitmapLoaded(int resId, Bitmap bitmap, String resLocalPath) {
                // The identity check ignores a bitmap for a datum this holder no longer shows.
                if (holder.itemView.getTag(R.id.style_click_wrap_data) != datum)
                    return;
                HtmlWrapper.bindBitmap(holder.iconView, bitmap, callback);
            }
        });
    }

    @NonNull
    @Override
    public PayTabViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflateView(R.layout.list_item_pay_tab);
        return new PayTabViewHolder(view);
    }

    public static class PayTabViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_20002_Tab> {

        public ImageView iconView;
        public ImageView checkView;

        public PayTabViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            checkView = (ImageView) view.findViewById(R.id.check);
        }

        @Override
        public void bindData(ProtocolData.Response_20002_Tab datum, int i) {
            // Holds `isDayMode()`. When true the border uses 6% text-colour alpha and the day
            // selector; otherwise it uses 20% alpha and the night selector.
            boolean isDarkMode = AppSettings.getInstance().isDayMode();
            int color = ColorUtil.withAlpha(AppSettings.getInstance().getTextColor(), isDarkMode ? .06f : .2f);
            Drawable b = DrawableFactory.createStrokeRoundRect(itemView.getContext(), Color.TRANSPARENT,
                    color, AppUtil.dpToPxFrame(1), AppUtil.dpToPxFrame(14));
            ViewCompat.setBackground(itemView, b);

            itemView.setTag(R.id.style_click_wrap_data, datum);

            checkView.setImageResource(isDarkMode ? R.drawable.pay_tab_selector : R.drawable.pay_tab_selector_night);

            // Zero means no size was declared, which leads to wrap-content sizing below.
            int width = 0, height = 0;

            String url = isDarkMode ? datum.iconUrl : datum.iconBlackUrl;

            // A URL such as "...?size=60|30" gives a width of 60 and a height of 30. A null URL, a
            // missing second part or non-numeric parts throw, the exception is swallowed and both
            // values stay 0.
            try {
                Uri uri = Uri.parse(url);
                String size = uri.getQueryParameter("size");
                if (!StringUtil.isEmpty(size)) {
                    String[] arr = size.split("\\|");
                    width = Integer.valueOf(arr[0]);
                    height = Integer.valueOf(arr[1]);
                }
            } catch (Throwable e) {
                // 尺寸参数无效时按自适应处理
            }

            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.height = AppUtil.dpToPxFrame(15);

            // Keeps the declared aspect ratio at a fixed 15dp height, with integer division. For a
            // 60|30 icon and a 45px height, the width becomes 60 × 45 / 30 = 90px.
            if (width > 0 && height > 0) {
                lp.width = width * lp.height / height;
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        /**
         * Reapplies the theme and icon sizing from the stored datum, with position 0. It does
         * nothing if the holder was never bound, and it does not reload the icon, because only
         * `onBindViewHolder` requests it.
         */
        public void rebind() {
            ProtocolData.Response_20002_Tab item = (ProtocolData.Response_20002_Tab) itemView.getTag(R.id.style_click_wrap_data);
            if (item != null)
                bindData(item, 0);
        }
    }
}
