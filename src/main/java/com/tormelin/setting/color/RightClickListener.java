package com.tormelin.setting.color;

import android.view.View;

/** Previews the scheme after the current one, going round at the end. */
class RightClickListener implements View.OnClickListener {

    private final ColorSchemeManager manager;

    RightClickListener(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        if (manager.schemes != null && manager.schemes.length > 0) {
            manager.previewIndex = (manager.previewIndex + 1) % manager.schemes.length;
            ManagerHandler.showPreview(manager);
        }
    }
}
