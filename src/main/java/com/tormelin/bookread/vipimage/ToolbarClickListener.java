package com.tormelin.bookread.vipimage;

import android.view.View;

/** Cancel on a hint panel: closes the panels. */
public class ToolbarClickListener implements View.OnClickListener {
    private final VipImage image;

    public ToolbarClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideTopPanel();
        image.hideBottomPanel();
    }
}
