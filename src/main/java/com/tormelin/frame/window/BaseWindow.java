package com.tormelin.frame.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup built from a content view and a view holder bound to it. The content sits on a dimmed
 * full-window layer at {@link #getLayoutGravity()}. When {@link #canAutoDismiss()} allows it, a tap
 * on the layer outside the content or the back key dismisses the popup; otherwise only its own
 * buttons do (the popup then takes no key input).
 */
public abstract class BaseWindow<VH extends BaseWindow.ViewHolderBinder> extends BasePopupWindow {

    private static final int DIM_COLOR = 0x99000000;

    /** Finds the views of a window's content. */
    public interface ViewHolderBinder {
        void bind(View contentView);
    }

    public interface ViewBinder extends ViewHolderBinder {
    }

    private final VH viewHolder;

    public BaseWindow(Context context) {
        super(context);
        View content = createContentView(context);
        viewHolder = createViewHolder();
        viewHolder.bind(content);

        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(DIM_COLOR);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getLayoutGravity());
        if (content.getLayoutParams() != null) {
            lp.width = content.getLayoutParams().width;
            lp.height = content.getLayoutParams().height;
        }
        layer.addView(content, lp);
        content.setClickable(true);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canAutoDismiss()) {
                    dismiss();
                }
            }
        });
        setContentView(layer);
        setFocusable(canAutoDismiss());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseWindow.this.onDismiss();
            }
        });
    }

    protected abstract View createContentView(Context context);

    protected abstract VH createViewHolder();

    public VH getViewHolder() {
        return viewHolder;
    }

    protected int getLayoutGravity() {
        return Gravity.CENTER;
    }

    protected boolean canAutoDismiss() {
        return true;
    }

    /** Called after the popup has been dismissed. */
    protected void onDismiss() {
    }
}
