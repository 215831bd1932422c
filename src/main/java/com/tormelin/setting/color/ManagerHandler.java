/*
 * Receives the array of schemes that the load thread posts as MSG_LOADED and stores it in the
 * manager. It copies the first entries into the manager's fixed slots and resets the preview to
 * the first scheme. The left and right buttons also call showPreview after moving previewIndex; it
 * opens that scheme's image from the app assets and sets it as the preview panel's background.
 */
package com.tormelin.setting.color;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.R;

import java.io.IOException;
import java.io.InputStream;

/** Takes the loaded schemes into {@link ColorSchemeManager}, fills its slots and shows the preview. */
class ManagerHandler extends Handler {

    private final ColorSchemeManager manager;

    ManagerHandler(ColorSchemeManager manager) {
        // Bound to the main looper, so the view changes in handleMessage run on the UI thread even
        // though the load thread sends the message.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SchemeLoadThread.MSG_LOADED) {
            return;
        }
        manager.schemes = (ColorScheme[]) msg.obj;
        for (int i = 0; i < manager.slots.length; i++) {
            // Slots past the number of loaded schemes are set to null; e.g. 3 slots and 2 schemes
            // leave slots[2] null.
            manager.slots[i] = i < manager.schemes.length ? manager.schemes[i] : null;
        }
        manager.previewIndex = 0;
        showPreview(manager);
    }

    /** Shows the image of the scheme at previewIndex in the preview panel. */
    static void showPreview(ColorSchemeManager manager) {
        if (manager.schemes == null || manager.schemes.length == 0) {
            return;
        }
        // previewIndex must lie in 0..length-1; handleMessage resets it to 0, and the arrow
        // buttons keep it in range with their modulo.
        ColorScheme scheme = manager.schemes[manager.previewIndex];
        try (InputStream in = manager.getAssets().open(scheme.getImagePath())) {
            Drawable d = Drawable.createFromStream(in, scheme.getImagePath());
            manager.findViewById(R.id.scheme_preview_layout).setBackgroundDrawable(d);
        } catch (IOException e) {
            // If the image cannot be opened, the panel is cleared rather than left showing the
            // previous scheme.
            manager.findViewById(R.id.scheme_preview_layout).setBackgroundDrawable(null);
        }
    }
}
