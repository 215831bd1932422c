package com.tormelin.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.util.DensityUtil;

/**
 * The shelf's drop-down menu at the top right: one row per item (text and icon); a tap runs the
 * item's listener and closes the menu. The callback hears when the menu opens and closes.
 */
public class ShelfPopupMenu extends PopupWindow {
    /** Told when the menu is shown and hidden. */
    public interface MenuStateCallback {
        void onShow();

        void onHide();
    }

    private static final int BACKGROUND = 0xF0FFFFFF;
    private final Activity activity;
    private final MenuStateCallback callback;

    public ShelfPopupMenu(Activity activity, int[] items, int[] icons, final View.OnClickListener[] listeners,
                          MenuStateCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dipToPx(12);
        for (int i = 0; i < items.length; i++) {
            TextView row = new TextView(activity);
            row.setText(items[i]);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad * 2, pad);
            row.setCompoundDrawablePadding(pad);
            if (i < icons.length) {
                row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            }
            final View.OnClickListener l = i < listeners.length ? listeners[i] : null;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (l != null) {
                        l.onClick(v);
                    }
                }
            });
            list.addView(row);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(BACKGROUND));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ShelfPopupMenu.this.callback.onHide();
            }
        });
    }

    /** Opens the menu at the top right, below the status bar. */
    public void show() {
        View root = activity.getWindow().getDecorView();
        showAtLocation(root, Gravity.TOP | Gravity.END, 0, StatusBarUtil.getStatusBarHeight(activity) + DensityUtil.dipToPx(48));
        callback.onShow();
    }
}
