/*
 * Builds its content view in code, binds a holder to it by child position, then fills in title,
 * message and cancel visibility in the constructor. BaseWindow calls createContentView and
 * createViewHolder from its own constructor, so those two must not use instance fields of this
 * class. The holder's views can be used only after super returns. Both buttons do nothing but
 * dismiss the popup.
 */
package com.tormelin.frame.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.view.SmartTextView;

/** A dialog with a title, a block of text, an OK button and an optional cancel button. */
public class TextDialog extends BaseWindow<TextDialog.ViewHolder> {

    public static class ViewHolder implements BaseWindow.ViewHolderBinder {
        public TextView titleView;
        public SmartTextView contentView;
        public TextView okButton;
        public TextView cancelButton;

        @Override
        public void bind(View root) {
            // The indices mirror createContentView: child 0 is the title, 1 the message, and 2 the
            // button row, whose child 0 is cancel and child 1 is OK. Reordering views there breaks
            // these casts.
            ViewGroup group = (ViewGroup) root;
            titleView = (TextView) group.getChildAt(0);
            contentView = (SmartTextView) group.getChildAt(1);
            ViewGroup buttons = (ViewGroup) group.getChildAt(2);
            cancelButton = (TextView) buttons.getChildAt(0);
            okButton = (TextView) buttons.getChildAt(1);
        }
    }

    public TextDialog(Context context, String title, String message, boolean hasCancelButton) {
        super(context);
        ViewHolder holder = getViewHolder();
        holder.titleView.setText(title);
        holder.contentView.setText(message);
        // GONE rather than INVISIBLE, so without a cancel button the OK button alone sits at the
        // end of the row, which has end gravity.
        holder.cancelButton.setVisibility(hasCancelButton ? View.VISIBLE : View.GONE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        holder.okButton.setOnClickListener(close);
        holder.cancelButton.setOnClickListener(close);
    }

    @Override
    protected View createContentView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 40 px of padding. The root's bottom and the button and message
        // vertical padding use half of it, 20 px.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);
        // A fixed width of 300 dp, which is 600 px at density 2.0. BaseWindow copies these layout
        // params into the layer's params, so the dialog keeps that width inside the dimmed layer.
        root.setLayoutParams(new ViewGroup.LayoutParams((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        SmartTextView content = new SmartTextView(context);
        content.setTextSize(15);
        content.setTextColor(0xff333333);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Cancel is added before OK to match the order the holder's bind reads them in.
        buttons.addView(button(context, android.R.string.cancel, pad));
        buttons.addView(button(context, android.R.string.ok, pad));
        root.addView(buttons);
        return root;
    }

    private static TextView button(Context context, int text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xff3399ff);
        // Only the start side gets horizontal padding, so one pad separates the two buttons and
        // the last one sits flush against the root's inner end edge.
        button.setPadding(pad, pad / 2, 0, pad / 2);
        return button;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }
}
