/*
 * Screen that shows layout_send_present. It holds a debounced click listener that closes the
 * screen on common_back, and it answers false to BaseActivity's isNeedExcuteFlingExit check.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SendPresentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_present);
    }

    /**
     * Whichever path is taken, the click ends with an analytics tracking call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // When AppUtil.isClickAllowed rejects this view's hash within the 1000 window, the
            // click is only tracked and nothing else happens.
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Only common_back has an action; any other id is just tracked.
            switch (v.getId()) {
                case R.id.common_back: {
                    finish();
                    break;
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }
}
