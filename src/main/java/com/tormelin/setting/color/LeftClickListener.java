package com.tormelin.setting.color;

import android.view.View;

/** Previews the scheme before the current one, going round at the start. */
class LeftClickListener implements View.OnClickListener {

    private final ColorSchemeManager manager;

    LeftClickListener(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.schemes != null && manager.schemes.length > 0) {
            int n = manager.schemes.length;
            manager.previewIndex = (manager.previewIndex + n - 1) % n;
            ManagerHandler.showPreview(manager);
        }
    }
}
