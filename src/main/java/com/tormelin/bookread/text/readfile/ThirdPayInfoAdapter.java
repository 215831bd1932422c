/*
 * Binds a list of third-party payment options as tabs, each with an icon, a check mark and an
 * optional bonus label. onBindViewHolder marks the tab whose code equals selectedCode and loads
 * the icon asynchronously; the holder's bindData styles the tab for day or night mode and sizes
 * the icon from a size hint in its URL. Both choose between the day and night image the same way.
 * The holder remembers the URL it last requested, so a late download for a reused holder is
 * dropped.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DensityUrlUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.AppSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class ThirdPayInfoAdapter extends AbsRecycleViewAdapter<ProtocolData.ThirdPayInfo, ThirdPayInfoAdapter.PayTabViewHolder> {

    private ViewBasedPage.Recyclable listener;

    /**
     * Stays -1 until setSelectedCode is called; setting it only stores the value, so tabs change
     * on their next bind.
     */
    private int selectedCode = -1;

    public ThirdPayInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PayTabViewHolder holder, ProtocolData.ThirdPayInfo item, int position, int realPosition) {
        super.onBindViewHolder(holder, item, position, realPosition);

        holder.checkView.setSelected(selectedCode == item.code);

        final boolean isDayMode = AppSettings.getInstance().isDayMode();

        // Night mode uses imgUrlBlack when it is not empty, otherwise imgUrl.
        String imgUrl = !isDayMode && !StringUtil.isEmpty(item.imgUrlBlack) ? item.imgUrlBlack : item.imgUrl;

        final String iconUrl = DensityUrlUtil.appendDensity(imgUrl, 480);
        // Stored before the request so the callbacks can tell whether this holder has been rebound
        // to another icon in the meantime.
        holder.iconUrl = iconUrl;
        DrawablePulloverHolder.get().pullDrawable(context, iconUrl, 0, 0, 0, new IDrawablePullover.DisplayCallbackAdapter() {
            @Override
            public void onBitmapLoaded(int requestIndex, Bitmap bitmap, String requestUrl) {
                // The bitmap goes into the holder captured at bind time, along with the current
                // listener, which may be null, unless the holder has since been bound to another icon.
                if (!TextUtils.equals(iconUrl, holder.iconUrl))
                    return;
                HtmlWrapper.bindBitmap(holder.iconView, bitmap, listener);
            }

            @Override
            public void onError(String requestUrl, int requestIndex, String msg) {
                // A failed load notifies the listener and clears the icon if the holder still
                // shows it.
                if (listener != null)
                    listener.recycle();
                if (TextUtils.equals(iconUrl, holder.iconUrl))
                    holder.iconView.setImageDrawable(null);
            }
        });
    }

    @NonNull
    @Override
    public PayTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayTabViewHolder(inflateView(R.layout.list_item_pay_tab));
    }

    public void setSelectedCode(int selectedCode) {
        this.selectedCode = selectedCode;
    }

    public void setListener(ViewBasedPage.Recyclable listener) {
        this.listener = listener;
    }

    public static class PayTabViewHolder extends AbsRecycleViewHolder<ProtocolData.ThirdPayInfo> {
        public ImageView iconView, checkView;
        public TextView bonusView;
        /**
         * The last icon URL requested for this holder, compared in the download callbacks.
         */
        private String iconUrl;

        public PayTabViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            bonusView =  itemView.findViewById(R.id.bonus);
        }

        @Override
        public void bindData(ProtocolData.ThirdPayInfo entity, int position) {
            // 绑定数据
            boolean hasBonus = !StringUtil.isEmpty(entity.tip);
            // The label shows only for a non-empty tip; its border below uses the same colour as
            // its text over a zero fill.
            bonusView.setVisibility(hasBonus ? View.VISIBLE : View.GONE);
            if (hasBonus) {
                bonusView.setText(entity.tip);
            }

            final boolean isDayMode = AppSettings.getInstance().isDayMode();

            int bonusTextColor = Color.parseColor(isDayMode ? "#FF2E43" :"#A31A27");
            bonusView.setTextColor(bonusTextColor);
            int colorR = 0;
            Drawable bonusViewDrawable = DrawableFactory.getStrokeDrawable(itemView.getContext(),
                    colorR,
                    bonusTextColor,
                    AppUtil.dpToPxFrame(0.5f),
                    AppUtil.dpToPxFrame(3f));
            ViewCompat.setBackground(bonusView, bonusViewDrawable);

            int bgColor = Color.parseColor(isDayMode ? "#14000000" : "#333333");
            Drawable bgDrawable = DrawableFactory.getStrokeDrawable(itemView.getContext(),
                    colorR,
                    bgColor,
                    AppUtil.dpToPxFrame(1f),
                    AppUtil.dpToPxFrame(14f));
            ViewCompat.setBackground(itemView, bgDrawable);

            // Keeps the entity on the item view under this id, so code holding the view can get it
            // back.
            itemView.setTag(R.id.style_click_wrap_data, entity);
            String imgUrl = !isDayMode && !StringUtil.isEmpty(entity.imgUrlBlack) ? entity.imgUrlBlack : entity.imgUrl;

            // At night, an icon with no dark variant is drawn at 0.6 opacity.
            iconView.setAlpha(!isDayMode && StringUtil.isEmpty(entity.imgUrlBlack) ? 0.6f : 1f);

            int width = 0, height = 0;

            try {
                Uri uri = Uri.parse(imgUrl);
                // The size parameter is read as "width|height"; a missing, non-numeric or one-part
                // value leaves a dimension at 0, and a failure after width is parsed still leaves
                // height 0.
                String sizeStr = uri.getQueryParameter("size");
                if (!StringUtil.isEmpty(sizeStr)) {
                    String[] sizeArray = sizeStr.split("\\|");
                    width = Integer.valueOf(sizeArray[0]);
                    height = Integer.valueOf(sizeArray[1]);
                }
            } catch (Throwable e) {
            }

            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            int fixHeight = AppUtil.dpToPxFrame(15f);
            layoutParams.height = fixHeight;
            // A known size keeps the aspect ratio at 15 dp high: "size=90|30" with 15 dp as 45 px
            // gives 45 * 90 / 30 = 135 px wide; otherwise the width wraps and the icon is centred
            // inside.
            if (width > 0 && height > 0) {
                int fixWidth = fixHeight * width / height;
                layoutParams.width = fixWidth;
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }
}
