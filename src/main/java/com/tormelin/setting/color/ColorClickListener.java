package com.tormelin.setting.color;

import android.content.Intent;
import android.view.View;

import com.tormelin.R;

/**
 * Clicks on the rows of {@link ColorSetting}: size and spacing rows open their dialogs (1, 3, 4),
 * the font row opens the font list (4001) and the colour row the colour schemes (1).
 */
class ColorClickListener implements View.OnClickListener {

    private final ColorSetting activity;

    ColorClickListener(ColorSetting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.font_size_layout) {
            activity.showDialog(1);
        } else if (id == R.id.horizontal_spacing_layout) {
            activity.showDialog(3);
        } else if (id == R.id.vertical_spacing_layout) {
            activity.showDialog(4);
        } else if (id == R.id.font_name_layout) {
            activity.startActivityForResult(new Intent(activity, TypefaceActivity.class), 4001);
        } else if (id == R.id.background_color_layout) {
            activity.startActivityForResult(new Intent(activity, ColorSchemeDownloadActivity.class), 1);
        }
    }
}
