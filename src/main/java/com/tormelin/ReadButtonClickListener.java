package com.tormelin;

import android.text.TextUtils;
import android.view.View;

/**
 * The "read" button of the picture viewer: runs the book's read action.
 */
public class ReadButtonClickListener implements View.OnClickListener {
    private final BaseActivity activity;
    private final String readUrl;

    public ReadButtonClickListener(BaseActivity activity, String readUrl) {
        this.activity = activity;
        this.readUrl = readUrl;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(readUrl)) {
            activity.executeNdAction(readUrl);
        }
    }
}
