/*
 * Lays out a special-topic card: a title, a two-line introduction and a cover image sized to the
 * list's width. createHolder fixes the image size from the default cover's aspect ratio.
 * bindHolder fills the card from the form's first item and attaches its click action and a
 * tracking position tag.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.ndaction.NdActionBase;

public class SpecialTopicItemCreator extends BaseItemCreator<SpecialTopicItemCreator.SpecialTopicHolder, FormItem> {
    private static final String TAG = "SpecialTopicItemCreator";
    public float coverRatio = 0;

    public SpecialTopicItemCreator() {
        super(R.layout.item_form_special_topic);
    }

    @Override
    protected SpecialTopicHolder createHolder(Context context, View view) {
        SpecialTopicHolder holder = new SpecialTopicHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.introduce = (TextView) view.findViewById(R.id.introduce);
        holder.introduce.setMaxLines(2);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.root = view;

        // coverRatio is worked out once per creator, on the first holder, and reused for later
        // holders; a nonzero value set from outside skips this step.
        if (coverRatio == 0) {
            Drawable d = context.getResources().getDrawable(R.drawable.default_special_cover);
            coverRatio = ((float) d.getIntrinsicWidth()) / (float) d.getIntrinsicHeight();
        }

        // The width is the screen width minus both list paddings, and the height keeps the cover
        // ratio: a 1080px screen with 32px paddings and a ratio of 2.0 gives 1016 by 508.
        int w = (int) (context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimension(R.dimen.uniform_list_padding_left)
                - context.getResources().getDimension(R.dimen.uniform_list_padding_right));
        int h = (int) (w / coverRatio);
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = w;
        lp.height = h;
        holder.image.setLayoutParams(lp);

        return holder;
    }

    @Override
    protected void bindHolder(SpecialTopicHolder holder, FormItem forms, IDrawablePullover pullover, Context context) {
        if (!(forms instanceof FormItem)) {
            return;
        }

        // Only the first item is shown, and any further items are ignored.
        ProtocolData.PortalItem_Style45 item = (ProtocolData.PortalItem_Style45) forms.items.get(0);
        if (item == null) {
            return;
        }
        // The action name taken from the href becomes the tracking position, and it is set only
        // when it is not empty.
        String position = NdActionBase.getActionName(item.href);
        if (!TextUtils.isEmpty(position)) {
            holder.root.setTag(R.id.style_click_track_position, position);
        }

        holder.title.setText(item.title);
        holder.introduce.setText(item.introduce);
        // default_special_cover is the placeholder, the same drawable the ratio was taken from.
        pullover.pullForImageView(item.img, R.drawable.default_special_cover, holder.image);

        ItemActionHelper.bindAction(holder.root, forms, item);
    }

    public static class SpecialTopicHolder implements ItemHolder {
        public TextView title;
        public TextView introduce;
        public ImageView image;
        public View root;
    }
}
