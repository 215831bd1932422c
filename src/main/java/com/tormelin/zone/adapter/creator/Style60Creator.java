/*
 * Binds a card with a title, a two-line introduction and a cover image sized to the list's width,
 * taking the image's aspect ratio from the default cover drawable. The ratio is measured once per
 * creator, the image size is set when each holder is made, and bindHolder only fills the text, the
 * image and the click from the first item.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style60;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

public class Style60Creator extends BaseItemCreator<Style60Creator.Style60Holder, FormItem> {

    public static class Style60Holder implements ItemHolder {

        public TextView titleView;
        public TextView introduceView;
        public ImageView imageView;
        public View rootView;
    }

    private static final String TAG = "Style60ItemCreator";

    public Style60Creator() {
        super(R.layout.item_form_style60);
    }

    /**
     * A value of 0 means the ratio has not been measured yet. The first createHolder sets it, and
     * later holders reuse it.
     */
    public float imageRatio = 0.0f; // 60的图片是定死的比例

    @Override
    protected Style60Holder createHolder(Context context, View layout) {
        Style60Holder holder = new Style60Holder();
        // 初始化各个View

        holder.titleView = (TextView) layout.findViewById(R.id.title);
        holder.introduceView = (TextView) layout.findViewById(R.id.introduce);
        holder.introduceView.setMaxLines(2);
        holder.imageView = (ImageView) layout.findViewById(R.id.image);
        holder.rootView = layout;

        if (imageRatio == 0) {
            // 初始化图片宽高比
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.default_special_cover);
            // The ratio is width over height as a float; for example, a 300 by 200 drawable gives
            // 1.5.
            imageRatio = drawable.getIntrinsicWidth()
                    * 1.0f
                    / drawable.getIntrinsicHeight();
        }
        // 处理高度的问题

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimension(R.dimen.uniform_list_padding_left) - context.getResources().getDimension(R.dimen.uniform_list_padding_right));
        // The width is the screen width minus the list's left and right padding, and the height
        // follows the ratio. Example: 1080 px minus 30 and 30 gives 1020, and 1020 / 1.5 gives
        // 680.
        int height = (int) (width / imageRatio);
        LayoutParams params = holder.imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        holder.imageView.setLayoutParams(params);

        return holder;
    }

    @Override
    protected void bindHolder(Style60Holder cellCreator, FormItem item,
                                IDrawablePullover downloader, Context context) {

        if (item instanceof FormItem) {
            // An entry with no items leaves the views as they were.
            if (item.items.size() == 0)
                return;

            PortalItem_Style60 data = (PortalItem_Style60) item.items
                    .get(0);

            cellCreator.titleView.setText(data.BookName);
            cellCreator.introduceView.setText(data.Introduction);
            downloader.pullForImageView(data.ImgSrc,
                    R.drawable.default_special_cover, cellCreator.imageView);

            // A tap anywhere on the card is bound to the action of the first data item.
            ItemActionHelper.bindItemClick(cellCreator.rootView, item, data);

        }
    }
}
