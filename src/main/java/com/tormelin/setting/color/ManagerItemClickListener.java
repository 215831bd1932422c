/*
 * Opens ColorSchemeViewer for the tapped grid position, passing that scheme as the "scheme" intent
 * extra and using the manager activity as the starting context.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Opens the full-screen preview of the tapped scheme. */
class ManagerItemClickListener implements AdapterView.OnItemClickListener {

    private final ColorSchemeManager manager;

    ManagerItemClickListener(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the schemes load, or at positions past the array, are ignored.
        if (manager.schemes != null && position < manager.schemes.length) {
            Intent intent = new Intent(manager, ColorSchemeViewer.class);
            intent.putExtra("scheme", manager.schemes[position]);
            manager.startActivity(intent);
        }
    }
}
