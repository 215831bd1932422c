/*
 * Binds JSON tag objects to list rows that show an icon and a name. The icon URL and the text
 * color switch with whether the adapter reports the tag as selected. The bound object is stored on
 * the row view under the click data tag id so that a click handler can read it back.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.TextConverter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.widgets.ColorStateHelper;
import com.tormelin.zone.adapter.BaseListAdapter;

import org.json.JSONObject;

public class JsonTagAdapter extends BaseListAdapter<JSONObject, JsonTagAdapter.JsonTagViewHolder> {
    public JsonTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected JsonTagViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new JsonTagViewHolder(inflate(R.layout.item_message_reply_tag), this);
    }

    public static class JsonTagViewHolder extends BaseListAdapter.BaseViewHolder<JSONObject> {
        TextView nameView;
        ImageView iconView;
        private BaseListAdapter adapter;

        public JsonTagViewHolder(View itemView, BaseListAdapter adapter) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text);
            // The text color follows the view's selected state, so setSelected in bindData picks
            // between the two colors.
            nameView.setTextColor(ColorStateHelper.selectedColors(Color.parseColor("#666666"), Color.parseColor("#3399ff")));
            iconView = itemView.findViewById(R.id.icon);
            this.adapter = adapter;
        }

        @Override
        protected void bindData(JSONObject object) {
            boolean selected = adapter.isSelected(object);
            // Selected tags load HoverIconUrl and the rest load IconUrl; the name goes through
            // TextConverter before display.
            DrawablePulloverHolder.getPullover().pullForImageView(object.optString(selected ? "HoverIconUrl" : "IconUrl"), iconView);
            nameView.setText(TextConverter.convert(object.optString("Name")));
            nameView.setSelected(selected);
            itemView.setTag(R.id.style_click_wrap_data, object);
        }
    }
}
