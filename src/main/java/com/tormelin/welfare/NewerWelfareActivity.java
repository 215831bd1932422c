package com.tormelin.welfare;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.R;
import com.tormelin.zone.style.StyleActivity;

/**
 * The welfare page for new users: the server page named by the newer_welfare_url setting.
 */
public class NewerWelfareActivity extends StyleActivity {

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NewerWelfareActivity.class);
        intent.putExtra(KEY_CODE_VISIT_URL, activity.getString(R.string.newer_welfare_url));
        activity.startActivityForResult(intent, requestCode);
    }
}
