/*
 * Lets the user change the account password, or set a new one when no current password is asked
 * for. onCreate reads the account and an auto-account flag from the intent extras. initView uses
 * that flag to show or hide the old-password row and the forgot-password link. Tapping the right
 * navigation button runs sendPassword, then checkInputPassword. changePassword then encrypts the
 * values and sends protocol 605; on success it updates the stored session and finishes with
 * RESULT_OK. The forgot-password link opens a dialog that sends an e-mail address as protocol 606.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.CryptoHelper;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ResetPasswardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its visibility, set once in initView from autoAccount, is what sendPassword reads to choose
     * between changing and setting a password.
     */
    private LinearLayout oldPsLayout;
    private TextView forgetPsView;
    private EditText oldPassword;
    private EditText firstPassword;
    private EditText secondPassword;
    /**
     * Shown unchanged in accountView; it is not sent with either request.
     */
    private String account;
    private TextView accountView;
    private NavigationBar navigationBar;
    private boolean autoAccount;

    private boolean isValidEmail(String email) {
        return email.contains("@") && email.contains(".");
    }

    private void sendPassword() {
        // A visible old-password row means the user must supply the current password; otherwise
        // the empty string stands for "no old password".
        if (oldPsLayout.getVisibility() == View.VISIBLE) {// 修改
            if (oldPassword != null) {
                String oldPs = oldPassword.getText().toString();

                // An empty current password stops here with a toast and nothing is sent.
                if (TextUtils.isEmpty(oldPs)) {
                    ToastUtil.showToast(getResources().getString(
                            R.string.hint_impt_old_pwd));
                } else {
                    checkInputPassword(oldPs);
                }
            }

        } else {// 设置新密码
            // With "" as the old password, changePassword leaves out the "oldpwd" field. The
            // same-as-old check cannot match, because an accepted new password has at least 6
            // characters.
            checkInputPassword("");
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast and focus on the first
     * field. Examples: "abc12" fails the minimum (5 < 6), a 13-character entry fails the maximum,
     * and "abcdef" against "abcdeg" fails the repeat check.
     */
    private void checkInputPassword(final String oldPS) {
        if (firstPassword != null && secondPassword != null) {

            final String firPassword;
            final String secondSPassword;

            firPassword = firstPassword.getText().toString();
            secondSPassword = secondPassword.getText().toString();

            // Length is counted in UTF-16 chars; the accepted range is 6 to 12 inclusive.
            if (firPassword.length() < 6) {
                ToastUtil.showToastRes(R.string.session_message_password_length_below_error);
                firstPassword.requestFocus();
                return;
            }

            if (firPassword.length() > 12) {
                ToastUtil.showToastRes(R.string.session_message_password_length_above_error);
                firstPassword.requestFocus();
                return;
            }
            if (!firPassword.equals(secondSPassword)) {
                ToastUtil.showToastRes(R.string.session_message_passwordRepeatError);
                firstPassword.requestFocus();
                return;
            }
            // Reached only after both entries match, so a new password equal to the current one is
            // refused.
            if (firPassword.equals(oldPS)) {
                ToastUtil.showToastRes(R.string.session_message_password_new_old_same);
                firstPassword.requestFocus();
                return;
            }

            changePassword(oldPS, firPassword);
        }
    }

    /**
     * Shows the waiting indicator unless one is already up. Both passwords are encrypted with
     * CryptoHelper using the same key argument. The plain newPassword is kept in the listener
     * closure so the session can be updated on success.
     */
    private void changePassword(final String oldPassword,
                                final String newPassword) {
        if (!isWaiting()) {
            showWaiting(false, 1);
        }
        NetWriter netWriter = new NetWriter();

        // Skipped in set-new mode, where oldPassword is "".
        if (!TextUtils.isEmpty(oldPassword)) {
            netWriter.append("oldpwd",
                    CryptoHelper.getInstance().encrypt("ENCRYPTION_KEY_PLACEHOLDER", oldPassword));
        }
        netWriter.append("Pwd", CryptoHelper.getInstance().encrypt("ENCRYPTION_KEY_PLACEHOLDER", newPassword));

        // The appended fields are encoded into the URL for protocol 605; the e-mail dialog uses
        // 606.
        String url = netWriter.url(605);
        DataRequestManager requestManager = new DataRequestManager(Looper.getMainLooper());
        // Uses request id 7001, the same id as the e-mail request, and parses the reply as a
        // BaseResponse.
        requestManager.loadAsyncWithCache(RefreshType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestId, ProtocolData.BaseResponse response, LoadOptions loadOptions) {
                // The indicator is hidden before any branch, so every pulled outcome clears it; a
                // null response ends silently and the screen stays open.
                hideWaiting();
                if (response == null) {
                    return;
                }
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    // Only an existing session is updated: the new password is stored through
                    // SessionManager.setSession, then persisted with SessionBuilder.saveSession.
                    UserSession session = SessionManager.getSession();
                    if (session != null) {
                        session.setPassword(newPassword);
                        SessionManager.setSession(session);
                        new SessionBuilder().saveSession(SessionManager.getSession());
                    }

                    ToastUtil.showToast(getResources().getString(
                            R.string.usergrade_edit_success_changeps));
                    // RESULT_OK tells the caller the change went through.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The server's errMsg is preferred; the generic failure string is used only
                    // when it is empty.
                    if (!TextUtils.isEmpty(response.errMsg)){
                        ToastUtil.showToast(response.errMsg);
                    }else {
                        ToastUtil.showToast(getResources().getString(
                                R.string.usergrade_edit_fail_changeps));
                    }
                }
            }

            @Override
            public void onError(int requestId, int code, LoadOptions loadOptions) {
                hideWaiting();
                // The raw error code is shown as-is; the screen stays open so the user can retry.
                ToastUtil.showToast("errorCode:" + code);
            }

            @Override
            public void onException(int requestId, int code, LoadOptions loadOptions, Throwable e) {
                // Exceptions are handed to DataListenerHelper together with this listener.
                DataListenerHelper.dispatchException(this, requestId, code, loadOptions, e);
            }
        }, true);
    }

    /**
     * Builds a vertical layout holding one centred e-mail field, wraps it in a ConfirmDialog2, and
     * sends the address when the user confirms.
     */
    private void showResetEmailDialog() {
        final LinearLayout contentViewLayout = new LinearLayout(this);
        contentViewLayout.setOrientation(LinearLayout.VERTICAL);
        contentViewLayout.setGravity(Gravity.CENTER);

        contentViewLayout.setPadding(AppUtil.dpToPxRounded(5),
                AppUtil.dpToPxRounded(10),
                AppUtil.dpToPxRounded(5),
                AppUtil.dpToPxRounded(10)
        );

        final EditText editText = new EditText(ResetPasswardActivity.this);
        editText.setBackgroundResource(R.drawable.search_word);
        editText.setText("");
        // Selects an e-mail keyboard; setMaxLines(1) keeps it to one line.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setMaxLines(1);
        editText.setTextColor(getResources().getColor(R.color.common_black));
        editText.setTextSize(18);
        editText.setGravity(Gravity.CENTER);
        editText.requestFocus();
        LayoutParams inputLP = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the dp-converted padding above.
        inputLP.setMargins(10, 20, 10, 20);
        editText.setLayoutParams(inputLP);
        contentViewLayout.addView(editText);

        final ConfirmDialog2 dialog = new ConfirmDialog2(ResetPasswardActivity.this,
                R.string.usergrade_edit_imput_email, contentViewLayout, R.string.cancel,
                R.string.common_btn_confirm);

        dialog.show();
        dialog.setListener(new ConfirmDialog2.CommonDialogListener() {
            @Override
            public void onCancelClick(int i) {
                if (editText != null) {
                    AppUtil.hideSoftInput(editText);
                }
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(int i) {
                // The keyboard is hidden before validation, so it is gone even when the input is
                // rejected.
                AppUtil.hideSoftInput(editText);
                String email;
                email = editText.getText().toString();
                // An empty field does nothing: no toast, and the dialog stays open.
                if (!TextUtils.isEmpty(email)) {
                    // An address that fails isValidEmail keeps the dialog open for correction.
                    if (!isValidEmail(email)) {
                        ToastUtil.showToastRes(R.string.usergrade_edit_error_email);
                        return;
                    }

                    if (!isWaiting()) {
                        showWaiting(false, 1);
                    }
                    NetWriter netWriter = new NetWriter();

                    // The address is sent unencrypted under "EMail".
                    netWriter.append("EMail", email);
                    String url = netWriter
                            .url(606);
                    DataRequestManager requestManager = new DataRequestManager(Looper.getMainLooper());
                    requestManager.loadAsyncWithCache(RefreshType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null,
                            new DataListener<ProtocolData.BaseResponse>() {
                        @Override
                        public void onPulled(int requestId, ProtocolData.BaseResponse responseData, LoadOptions loadOptions) {
                            hideWaiting();
                            if (responseData != null) {
                                if (responseData.resultState == BaseNdData.RESULT_SUCCSSED) {
                                    ToastUtil.showToastRes(R.string.usergrade_login_email_success);
                                } else {
                                    ToastUtil.showToast(responseData.errMsg);
                                }

                            } else {
                                // Every onPulled branch ends by dismissing the dialog; onError
                                // leaves it open.
                                ToastUtil.showToastRes(R.string.usergrade_login_email_fail);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(int requestId, int code, LoadOptions loadOptions) {
                            hideWaiting();
                            ToastUtil.showToast("errorCode:" + code);
                        }

                        @Override
                        public void onException(int requestId, int code, LoadOptions loadOptions, Throwable e) {
                            DataListenerHelper.dispatchException(this, requestId, code, loadOptions, e);
                        }
                    }, true);

                }
            }
        });

        // A tap outside the dialog dismisses it without sending anything.
        dialog.setCanceledOnTouchOutside(true);
        AppUtil.setViewDelay(editText, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_reset_passward);
        // The starting intent must carry extras; a null getExtras() would throw here.
        account = getIntent().getExtras().getString("account");
        // A missing key gives false, which shows the old-password row.
        autoAccount = getIntent().getExtras().getBoolean("isAutoAccount ");
        initView();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.usergrade_edit_reset_passward_title));
        // The right button labelled "complete" and the left button both route to this activity's
        // onClick.
        navigationBar.setUpRightView(0, R.string.pad_text_complete, R.drawable.btn_topbar_edge_selector, R.color.btn_topbar_text_selector, this);
        navigationBar.setUpLeftListener(this);

        // Skin resources override the background and text colour set just above.
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));

        oldPsLayout = findViewById(R.id.ll_old_ps);
        forgetPsView = findViewById(R.id.forget_ps);
        // Auto accounts have no current password to enter, so both the old-password row and the
        // forgot link are hidden.
        if (!autoAccount) {
            oldPsLayout.setVisibility(View.VISIBLE);
            forgetPsView.setVisibility(View.VISIBLE);
        } else {// 原密码输入隐藏
            oldPsLayout.setVisibility(View.GONE);
            forgetPsView.setVisibility(View.GONE);
        }
        oldPassword = findViewById(R.id.old_passward);
        accountView = findViewById(R.id.current_account);
        accountView.setText(account);
        firstPassword = findViewById(R.id.first_passward);
        secondPassword = findViewById(R.id.second_passward);
        forgetPsView.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // Right button submits, left button closes, and the forgot link opens the e-mail dialog.
        // Each click is passed to the analytics tracker at the end, whichever branch ran.
        if (navigationBar != null && navigationBar.isUpRightView(v)) {
            AppUtil.initWindowFlags(this);
            sendPassword();

        } else if (navigationBar != null && navigationBar.isUpLeftView(v)) {
            AppUtil.initWindowFlags(this);
            finish();
        } else if (v.getId() == R.id.forget_ps) {
            showResetEmailDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
