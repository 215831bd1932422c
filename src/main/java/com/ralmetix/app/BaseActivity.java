/*
 * Gives pay screens shared behaviour. The action-bar home button and a rightward fling both run
 * onBackPressed, which first sets the quit result from needQuitOrNot and then closes the screen.
 * One reusable non-cancelable progress dialog is shown and hidden around waits. Subclasses set
 * needQuitOrNot, may call disableFlingExit, and call setupTitleBar when they want the up arrow.
 */
package com.ralmetix.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

/**
 * Base of the pay screens: title bar, waiting dialog, fling-right to leave, and the quit result
 * that tells the caller to close too.
 */
public abstract class BaseActivity extends Activity {
    protected boolean needQuitOrNot = false;
    private ProgressDialog waitingDialog;
    private boolean flingExit = true;
    private GestureDetector gestureDetector;

    protected void setTitleText(String title) {
        setTitle(title);
    }

    protected void setupTitleBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed so the result is in place before the activity finishes.
        setQuitResult();
        super.onBackPressed();
    }

    /**
     * With needQuitOrNot the caller gets RESULT_OK and closes as well.
     */
    protected void setQuitResult() {
        if (needQuitOrNot) {
            setResult(RESULT_OK, new Intent().putExtra("needQuitOrNot", true));
        }
    }

    protected void disableFlingExit() {
        flingExit = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (flingExit) {
            // Made on the first touch and kept; after disableFlingExit no detector is used.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // Needs a rightward drag of over 200 px and a mostly horizontal fling: dx
                        // 250, vx 900, vy 300 leaves, but vy 500 does not.
                        if (e1 != null && e2.getX() - e1.getX() > 200 && Math.abs(vx) > 2 * Math.abs(vy)) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The detector only observes; the event still goes on to super, so child views get
            // every touch.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showWaitingMsg(int messageId) {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setCancelable(false);
        }
        waitingDialog.setMessage(getString(messageId));
        // On a finishing screen only the message is updated.
        if (!isFinishing()) {
            waitingDialog.show();
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    protected void hideWaitingMsg() {
        hideWaiting();
    }
}
