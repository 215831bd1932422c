package com.tormelin.frameutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The busy indicator: a spinner with an optional message. A fixed wait cannot be cancelled with Back;
 * otherwise Back closes it (and finishes the activity when asked). An optional timeout closes it.
 */
public class WaitingDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            showNow();
        }
    };
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private boolean finishActivity;
    private long timeout;

    public WaitingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (finishActivity && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /** A fixed wait cannot be cancelled with Back. */
    public WaitingDialog setFixWait(boolean fixWait) {
        setCancelable(!fixWait);
        return this;
    }

    /** Whether cancelling with Back also finishes the activity. */
    public WaitingDialog setFinishActivity(boolean finish) {
        finishActivity = finish;
        return this;
    }

    /** Closes the dialog this many milliseconds after it shows; 0 keeps it open. */
    public void setTimeout(long millis) {
        timeout = millis;
    }

    /** Shows the spinner; messageRes, when it is a resource id, is shown below it. */
    public void show(int messageRes) {
        messageView.setText(messageRes >>> 24 != 0 ? getContext().getText(messageRes) : null);
        showNow();
    }

    public void showMessage(int type, int messageRes) {
        show(messageRes);
    }

    public void setMessage(int type, int messageRes) {
        showMessage(type, messageRes);
    }

    /** Shows after delayMillis (at once when 0 or less) unless hidden before. */
    public void showDelayed(int type, int messageRes, long delayMillis) {
        messageView.setText(messageRes >>> 24 != 0 ? getContext().getText(messageRes) : null);
        handler.removeCallbacks(showTask);
        if (delayMillis > 0) {
            handler.postDelayed(showTask, delayMillis);
        } else {
            showNow();
        }
    }

    /** Shows the dialog, then runs the task on the main thread. */
    public void showThenRun(Runnable task) {
        showNow();
        handler.post(task);
    }

    private void showNow() {
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
        handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    /** Closes the dialog and drops a pending delayed show. */
    @Override
    public void hide() {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(timeoutTask);
        if (isShowing()) {
            dismiss();
        }
    }

    public void release() {
        hide();
    }
}
