/*
 * Screen for notification preferences: a toggle for the daily sign-in push and a link to the
 * system notification settings. initView must run after setContentView because it looks up views;
 * it restores the toggle from the stored preference and builds a two-colour prompt. A single
 * toggle click updates the button, the stored preference and the server, and logs an analytics
 * event. onResume re-checks the system notification permission each time the screen returns and
 * shows the prompt only when notifications are off.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsEventFactory;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.RequestParams;
import com.tormelin.common.data.CallbackHelper;
import com.tormelin.common.data.ResponseCallback;
import com.tormelin.common.data.RequestCategory;
import com.tormelin.common.PushPermissionHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frameutil.DrawableUtil;
import com.tormelin.mainutil.tutil.ScreenUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button everydaySignButton;
    private TextView openNotificationText;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, NotificationSettingActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        everydaySignButton = (Button) findViewById(R.id.everyday_sign_selected);
        // The initial state comes from the locally stored preference, not from the server.
        everydaySignButton.setSelected(ScreenUtil.isSignPushEnabled());
        everydaySignButton.setOnClickListener(this);
        // The whole row and the button share one handler, so tapping either one toggles.
        findViewById(R.id.everyday_sign).setOnClickListener(this);

        openNotificationText = (TextView) findViewById(R.id.to_open_notification);
        SpannableStringBuilder content = new SpannableStringBuilder();
        SpannableString blue = new SpannableString(getString(R.string.push_permission3));
        // The colour span covers the whole second string, which is appended after the plain first
        // part, so only that tail is coloured.
        blue.setSpan(new ForegroundColorSpan(DrawableUtil.getColor(R.color.uniform_text_new)), 0, blue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        content.append(getString(R.string.push_permission5));
        content.append(blue);
        openNotificationText.setText(content);
        openNotificationText.setOnClickListener(this);

    }

    public void updatePushStatus(boolean selected) {
        NetWriter netWriter = new NetWriter();
        // Sends 1 for enabled and 0 for disabled; request code 1303 is used for both the URL and
        // the pull call.
        netWriter.append("signPushStatus", selected ? 1 : 0);
        String url = netWriter.url(1303);
        ApplicationInit.dataPuller.pull(RequestCategory.ACT,
                1303,
                url, ProtocolData.BaseResponse.class, null, null,
                new ResponseCallback<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.BaseResponse response, RequestParams requestParams) {
                        // Success needs no action because onClick has already changed the local
                        // state; only a non-success result shows the server message, and a null
                        // response is ignored silently.
                        if (response == null) {
                            return;
                        }
                        if (response.resultState != BaseNdData.RESULT_SUCCSSED) {
                            ToastHelper.show(response.errMsg);
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int errorCode, RequestParams requestParams, Throwable throwable) {
                        CallbackHelper.handleFailure(this, requestCode, errorCode, requestParams, throwable);
                    }

                    @Override
                    public void onError(int requestCode, int errorCode, RequestParams requestParams) {
                        showErrorMessage(errorCode);
                    }
                }, true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.everyday_sign:
            case R.id.everyday_sign_selected: {
                // The new state is the inverse of the button's current state. It is applied to the
                // button and the stored preference before the request is sent, so the UI does not
                // wait for the server.
                boolean isSelected = !everydaySignButton.isSelected();
                everydaySignButton.setSelected(isSelected);
                ScreenUtil.setSignPushEnabled(isSelected);
                updatePushStatus(isSelected);
                // The event value is "0" when the push was just enabled and "1" when it was
                // disabled.
                Analytics.onEvent(AnalyticsEventFactory.create(40150000L, 0, String.valueOf(isSelected ? 0 : 1)));
                break;
            }
            case R.id.to_open_notification: {
                // The same id 40140000L is used here as a click and in onResume as an exposure.
                PushPermissionHelper.openNotificationSettings();
                Analytics.onClick(40140000L);
            }
            break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_setting_layout);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the prompt disappears once the user returns from system
        // settings with notifications enabled.
        if (PushPermissionHelper.isNotificationEnabled()) {
            openNotificationText.setVisibility(View.GONE);
        } else {
            openNotificationText.setVisibility(View.VISIBLE);
            Analytics.onExpose(40140000L, new ArrayList<>());
        }
    }
}
