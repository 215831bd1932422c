/*
 * Builds a grid of menu cells in code, one per entry of LABELS, and puts COLUMNS of them in each
 * horizontal row. Each cell holds a centered label and a hidden red dot that setRedPoint shows or
 * hides. A tap on a cell calls the current OnItemClickListener with the cell's position in LABELS.
 * Setting that listener also registers with PushMessageManager, so unread-message news reaches the
 * same callback with its badge id in place of an index.
 */
package com.tormelin.home.newmenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.sdkpush.PushMessageManager;

/**
 * The entry grid of the side menu header: reading circle, bookmarks, VIP, messages, comments,
 * settings and help, four to a row, each with a red dot for news. Item n reports index n.
 */
public class HeadGridLinearLayout extends LinearLayout {
    /**
     * With seven labels and four columns, the first row holds cells 0 to 3 and the second holds
     * cells 4 to 6.
     */
    private static final int COLUMNS = 4;
    private static final int[] LABELS = {R.string.app_menu_circle, R.string.app_menu_marks, R.string.app_menu_vip,
            R.string.app_menu_messages, R.string.app_menu_comments, R.string.app_menu_settings, R.string.app_menu_help};

    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }

    /** Told of new unread messages by their badge id. */
    public interface MessageListener {
        void onNewMessage(int badgeId);
    }

    /**
     * Indexed like LABELS, so dots[i] is the red dot of the cell that reports index i.
     */
    private final View[] dots = new View[LABELS.length];
    private OnItemClickListener listener;

    public HeadGridLinearLayout(Context context) {
        this(context, null);
    }

    public HeadGridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = null;
        for (int i = 0; i < LABELS.length; i++) {
            // A new row starts at every multiple of COLUMNS. Since i starts at 0, row is never
            // null when a cell is added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            FrameLayout cell = new FrameLayout(context);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setGravity(Gravity.CENTER);
            // The label gets 12 dp of padding above and below, so a density of 2 gives 24 px.
            int pad = (int) (12 * density);
            label.setPadding(0, pad, 0, pad);
            cell.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            View dot = new View(context);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(0xFFFF3B30);
            dot.setBackground(red);
            dot.setVisibility(GONE);
            // The dot is an 8 dp circle pinned to the top-end corner of the cell, above the label.
            cell.addView(dot, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density), Gravity.TOP | Gravity.END));
            dots[i] = dot;
            // The loop index is copied into a final local so the click handler can capture it. The
            // handler reads the listener field at tap time, so a listener set after construction
            // still receives taps.
            final int index = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            // The cells have zero width and weight 1, so they share the row equally; each of the
            // three cells in the second row takes a third of it.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Also passes unread-message news on, as item PushMessageManager.UNREAD_BADGE_ID. */
    public void setOnClicklisten(OnItemClickListener listener) {
        this.listener = listener;
        // Each call registers a new unread listener with the PushMessageManager singleton for this
        // view's context.
        PushMessageManager.getInstance(getContext()).setUnreadListener(new MessageListener() {
            @Override
            public void onNewMessage(int badgeId) {
                // Reads the field rather than the parameter, so later listener changes are
                // honoured.
                if (HeadGridLinearLayout.this.listener != null) {
                    HeadGridLinearLayout.this.listener.onItemClick(badgeId);
                }
            }
        });
    }

    public void setRedPoint(boolean show, int index) {
        // An index outside 0 to six is ignored instead of throwing.
        if (index >= 0 && index < dots.length) {
            dots[index].setVisibility(show ? VISIBLE : GONE);
        }
    }
}
