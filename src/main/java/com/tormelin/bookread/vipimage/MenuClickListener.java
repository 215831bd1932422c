package com.tormelin.bookread.vipimage;

import android.view.View;

/** Ok on a hint panel: the previous image from the top panel, the next from the bottom one. */
public class MenuClickListener implements View.OnClickListener {
    private final VipImage image;

    public MenuClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        boolean prev = image.topPanel.getVisibility() == View.VISIBLE;
        image.hideTopPanel();
        image.hideBottomPanel();
        if (prev) {
            PrevClickListener.goPrev(image);
        } else {
            NextClickListener.goNext(image);
        }
    }
}
