/*
 * Mirrors NextClickListener with prevFile. An NDZ source goes through openNdzChapter, other files
 * through PageCallback.open, and online or read-only books move to the previous chapter. With none
 * of these a toast is shown. MenuClickListener calls goPrev when the top panel is the one showing.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;
import android.widget.Toast;

import com.tormelin.R;

/** Goes to the previous image: the previous archive entry or folder file, else the previous online chapter. */
public class PrevClickListener implements View.OnClickListener {
    private final VipImage image;

    public PrevClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        goPrev(image);
    }

    static void goPrev(VipImage image) {
        if (image.prevFile != null && "NDZ".equals(image.source)) {
            VipImage.openNdzChapter(image, image.prevFile);
        } else if (image.prevFile != null) {
            PageCallback.open(image, image.prevFile.getAbsolutePath());
        } else if (image.isOnlineOrReadOnly()) {
            VipImage.goToPrevChapter(image);
        } else {
            Toast.makeText(image, R.string.bookread_nollast, Toast.LENGTH_SHORT).show();
        }
    }
}
