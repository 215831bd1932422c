/*
 * Loads the schemes, marks the one whose colour equals the saved colour, and shows them as square
 * swatches in an auto-fitting grid built in code with no layout. The field selected holds the
 * marked position and is read by the adapter when it draws. A tap saves that colour with its
 * position, updates selected and redraws the grid.
 */
package com.tormelin.setting.plugin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.tormelin.setting.SchemeItem;
import com.tormelin.setting.SchemeLoader;
import com.tormelin.setting.SettingManager;

import java.util.List;

/**
 * The colour picker embedded in the reading-appearance screen: a grid of colour swatches. A tap
 * saves that colour as the text colour (the fifth one keeps the custom-colour flag) and marks it.
 */
public class ColorSchemeSelectorActivity extends Activity {

    private static final int CUSTOM_COLOR_INDEX = 4;

    private List<SchemeItem> schemes;
    /**
     * -1 means no scheme matches the saved colour, so no swatch gets the thick border.
     */
    private int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schemes = SchemeLoader.getInstance(this).loadSchemes();
        int current = SettingManager.getInstance().getColor();
        // There is no break, so if several schemes share the current colour, the last of them is
        // marked.
        for (int i = 0; i < schemes.size(); i++) {
            if (schemes.get(i).color == current) {
                selected = i;
            }
        }
        // Swatches are 40dp square; at density 2.0 that is 80 px, with 20 px of vertical spacing.
        final int size = Math.round(40 * getResources().getDisplayMetrics().density);
        final GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(size);
        grid.setVerticalSpacing(size / 4);
        // Resource id 0 is passed because getView builds its own views and never inflates one.
        grid.setAdapter(new ArrayAdapter<SchemeItem>(this, 0, schemes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(getContext());
                swatch.setLayoutParams(new GridView.LayoutParams(size, size));
                GradientDrawable d = new GradientDrawable();
                d.setColor(getItem(position).color);
                // The selected swatch gets a border a tenth of its size wide (8 px for an 80 px
                // swatch); the others get one pixel, in the same blue.
                d.setStroke(position == selected ? size / 10 : 1, 0xff3399ff);
                swatch.setBackground(d);
                return swatch;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingManager settings = SettingManager.getInstance();
                settings.setColor(schemes.get(position).color, position);
                // Only the position at CUSTOM_COLOR_INDEX leaves the custom colour flag as it is;
                // any other position clears it.
                if (position != CUSTOM_COLOR_INDEX) {
                    settings.setCustomColorEnabled(false);
                }
                selected = position;
                ((ArrayAdapter<?>) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        // Colour 0 is fully transparent, so whatever lies behind the window shows around the
        // swatches.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(grid);
    }
}
