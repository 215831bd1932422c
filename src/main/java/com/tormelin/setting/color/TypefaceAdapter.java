/*
 * List adapter for the font screen; its entities come from the activity through setEntities.
 * Positions below entities.size() are font rows. One extra "more" row is added while loading is
 * unfinished or the list fills a page (entities.size() >= pageSize). Font rows are LinearLayouts
 * of radio, name and button, built once and reused by child index. The button carries its entity
 * as a tag, which the click listeners use to find it.
 */
package com.tormelin.setting.color;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.setting.SettingManager;

import java.util.ArrayList;

/**
 * Rows of the font list: the font name, a radio that is checked for the font in use, and a button
 * (tagged with the font) to use or buy it. While more fonts may follow, the last row is a "more"
 * row, which says loading until the list is loaded.
 */
class TypefaceAdapter extends BaseAdapter {

    private final TypefaceActivity activity;
    /**
     * Never null, because setEntities replaces a null argument with an empty list.
     */
    private ArrayList<TypefaceEntity> entities = new ArrayList<>();
    /**
     * Starts at 0, so until setPageSize is called, any loaded list, even an empty one, keeps the
     * more row.
     */
    private int pageSize;
    private boolean loaded;
    private boolean showWifiButton;
    private View.OnClickListener itemButtonListener;
    private View.OnClickListener moreListener;

    TypefaceAdapter(TypefaceActivity activity) {
        this.activity = activity;
    }

    void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    void setEntities(ArrayList<TypefaceEntity> entities) {
        this.entities = entities != null ? entities : new ArrayList<TypefaceEntity>();
        notifyDataSetChanged();
    }

    void setOnItemButtonClickListener(View.OnClickListener listener) {
        itemButtonListener = listener;
    }

    void setOnMoreClickListener(View.OnClickListener listener) {
        moreListener = listener;
    }

    /** Whether the more row also names the WiFi import of fonts. */
    void setShowWifiButton(boolean show) {
        showWifiButton = show;
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
        notifyDataSetChanged();
    }

    private boolean hasMoreRow() {
        // E.g. loaded with pageSize 10: 10 entities give 11 rows including the more row, and 7
        // entities give just 7 rows.
        return !loaded || entities.size() >= pageSize;
    }

    @Override
    public int getCount() {
        return entities.size() + (hasMoreRow() ? 1 : 0);
    }

    @Override
    public TypefaceEntity getItem(int position) {
        // The more row has no entity and yields null, which getView uses to tell the two kinds of
        // row apart.
        return position < entities.size() ? entities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from handing the more row's TextView to a font row or the
        // reverse; getView also checks the convertView class.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < entities.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        TypefaceEntity entity = getItem(position);
        if (entity == null) {
            TextView more = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            more.setGravity(Gravity.CENTER);
            more.setPadding(pad, pad, pad, pad);
            String text = activity.getString(loaded ? R.string.typeface_more : R.string.common_message_isLoading);
            more.setText(showWifiButton ? text + "  " + activity.getString(R.string.font_wifi_send) : text);
            // While loading, the more row has no click listener, so a tap cannot start a second
            // load.
            more.setOnClickListener(loaded ? moreListener : null);
            return more;
        }
        LinearLayout row;
        // A reused row already holds radio, name and button in that order, which the getChildAt
        // calls below rely on.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            RadioButton radio = new RadioButton(activity);
            radio.setId(R.id.typeface_radio);
            // The radio is only an indicator and takes no taps itself.
            radio.setClickable(false);
            row.addView(radio);
            // Zero width with weight 1 lets the name fill the space between the radio and the
            // button.
            row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new Button(activity));
        }
        RadioButton radio = (RadioButton) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        Button action = (Button) row.getChildAt(2);
        // Checked only when the entity's name equals the font name in the settings; a null name
        // never matches.
        boolean current = entity.getName() != null && entity.getName().equals(SettingManager.getInstance().getFontName());
        radio.setChecked(current);
        name.setText(entity.getName());
        // Fonts with a price above 0 show the price; the others show the platform OK label.
        action.setText(entity.getPrice() > 0 ? String.valueOf(entity.getPrice()) : activity.getString(android.R.string.ok));
        // The tag lets the shared button listener and TypefaceItemClickListener find the entity.
        action.setTag(entity);
        action.setOnClickListener(itemButtonListener);
        return row;
    }
}
