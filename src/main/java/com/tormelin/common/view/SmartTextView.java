package com.tormelin.common.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that ends text longer than its line limit with an ellipsis and tells a listener
 * whether it had to, and that can justify its lines.
 */
public class SmartTextView extends TextView {

    /** Told after each layout whether the text had to be cut. */
    public interface OnEllipseListener {
        void onEllipse(boolean ellipsized);
    }

    private OnEllipseListener ellipseListener;

    public SmartTextView(Context context) {
        this(context, null);
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setOriginalText(CharSequence text) {
        setText(text);
    }

    public void setOnEllipseListener(OnEllipseListener listener) {
        ellipseListener = listener;
    }

    /** Justifies full lines when on. */
    public void setUseAlign(boolean useAlign) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(useAlign ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (ellipseListener != null && layout != null && layout.getLineCount() > 0) {
            ellipseListener.onEllipse(layout.getEllipsisCount(layout.getLineCount() - 1) > 0
                    || layout.getLineCount() > getMaxLines());
        }
    }
}
