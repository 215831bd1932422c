/*
 * Runs on the main thread and drives the first two steps of showing a page. Message 0 makes sure a
 * page bitmap is held and hands it to ImageLoadThread for cutting. Any other message builds the
 * screen once, which LoadHandler asks for with message 1 while the control bar is still null. The
 * screen is a FrameLayout holding the shared image view, a hidden control bar of text buttons and
 * two hidden hint panels. After setContentView the controls are set up and the neighbouring files
 * are looked up, and both steps run even if the setup throws.
 */
package com.tormelin.bookread.vipimage;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.R;
import com.tormelin.changdulib.util.ErrorLogger;

/**
 * 0: a page that needs no cutting on a thread is decoded here and cut; 1: the screen is built
 * around the image view (control bar, the top and bottom hint panels) and its controls wired.
 */
public class DisplayHandler extends Handler {
    /**
     * Paired by index with CONTROL_TEXTS; the loop runs over CONTROL_IDS.length, so the text array
     * must be at least as long.
     */
    private static final int[] CONTROL_IDS = {2131165535, 2131165528, 2131165531, 2131165527, 2131165534,
            2131165530, 2131165537, 2131166675};
    private static final int[] CONTROL_TEXTS = {R.string.vip_image_return, R.string.vip_image_list,
            R.string.vip_image_prev, R.string.vip_image_next, R.string.vip_image_setting, R.string.vip_image_rotate,
            R.string.vip_image_zoom, R.string.vip_image_more};
    private final VipImage image;

    public DisplayHandler(VipImage image) {
        super(Looper.getMainLooper());
        this.image = image;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // Reuses a page bitmap that is already held and decodes the file only when none is. A
            // null decode ends the reader with the out-of-memory message.
            if (image.pageBitmap == null) {
                image.pageBitmap = BitmapFactory.decodeFile(image.filePath);
            }
            if (image.pageBitmap == null) {
                Toast.makeText(image, R.string.oom, Toast.LENGTH_SHORT).show();
                image.finish();
                return;
            }
            // The cutting runs off the main thread, and LoadHandler gets the result.
            new ImageLoadThread(image).start();
            return;
        }
        FrameLayout root = new FrameLayout(image);
        image.imageView.setOnTouchListener(new TouchListener(image));
        root.addView(image.imageView);
        // Assigned before the loop, so LoadHandler's null check sees the screen as built from here
        // on.
        image.controlBar = new RelativeLayout(image);
        LinearLayout buttons = new LinearLayout(image);
        for (int i = 0; i < CONTROL_IDS.length; i++) {
            TextView button = new TextView(image);
            button.setId(CONTROL_IDS[i]);
            button.setText(CONTROL_TEXTS[i]);
            button.setPadding(12, 12, 12, 12);
            buttons.addView(button);
        }
        image.controlBar.addView(buttons);
        image.controlBar.setVisibility(View.INVISIBLE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height, pinned to the
        // bottom edge like the bottom panel.
        root.addView(image.controlBar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        image.topPanel = panel(2131165510, R.id.btn_gotoPrevImage, R.id.btn_gotoNextImage);
        root.addView(image.topPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        image.bottomPanel = panel(2131165504, R.id.btn_sizeToFit, R.id.btn_sizeToOne);
        root.addView(image.bottomPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        image.setContentView(root);
        // Runs only after setContentView, so every view in root is attached. On failure the error
        // is logged and the show and hide animations are still loaded.
        try {
            VipImage.initControls(image);
        } catch (RuntimeException e) {
            ErrorLogger.logError(e);
            image.showAnim = AnimationUtils.loadAnimation(image, R.anim.show_anim);
            image.hideAnim = AnimationUtils.loadAnimation(image, R.anim.hide_anim);
        }
        VipImage.findNeighborFiles(image);
    }

    /** A hint panel: its text and an ok and a cancel button. */
    private View panel(int textId, int okId, int cancelId) {
        LinearLayout panel = new LinearLayout(image);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(image);
        text.setId(textId);
        panel.addView(text);
        TextView ok = new TextView(image);
        ok.setId(okId);
        ok.setText(R.string.common_btn_confirm);
        panel.addView(ok);
        TextView cancel = new TextView(image);
        cancel.setId(cancelId);
        cancel.setText(R.string.cancel);
        panel.addView(cancel);
        // GONE at first: HintHandler and the panel buttons show and hide it later.
        panel.setVisibility(View.GONE);
        return panel;
    }
}
