package com.tormelin.util;

import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.mainutil.mutil.RealNameHelper;

/** Hands a screen's activity results to the flows that started other screens for a result. */
public class ActivityResultDispatcher {
    /** Passes the result to the real-name verification, which acts only on its own request code. */
    public static void dispatch(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        RealNameHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }
}
