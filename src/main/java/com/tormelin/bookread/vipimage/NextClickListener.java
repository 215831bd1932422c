/*
 * The order of checks decides the target. An NDZ source with a next file goes through
 * openNdzChapter. Any other next file replaces this reader through PageCallback.open. With no next
 * file, online or read-only books fetch the next chapter, and otherwise a toast is shown.
 * MenuClickListener calls goNext too.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;
import android.widget.Toast;

import com.tormelin.R;

/** Goes to the next image: the next archive entry or folder file, else the next online chapter. */
public class NextClickListener implements View.OnClickListener {
    private final VipImage image;

    public NextClickListener(VipImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.hideControls();
        goNext(image);
    }

    static void goNext(VipImage image) {
        if (image.nextFile != null && "NDZ".equals(image.source)) {
            VipImage.openNdzChapter(image, image.nextFile);
        } else if (image.nextFile != null) {
            PageCallback.open(image, image.nextFile.getAbsolutePath());
        } else if (image.isOnlineOrReadOnly()) {
            VipImage.goToNextChapter(image);
        } else {
            Toast.makeText(image, R.string.vip_image_no_chapter, Toast.LENGTH_SHORT).show();
        }
    }
}
