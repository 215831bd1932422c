/*
 * Runs either an account/password login or a phone/verify-code registration on a worker thread,
 * chosen by useAccount. The outcome goes back to a UserRegisterActivity or to a SessionListener.
 * The first constructor fills the account fields and the activity. The second fills the phone
 * fields and the callback and leaves registerActivity null. Each UI step uses registerActivity
 * when useAccount is true and callback otherwise, so the flag has to match the constructor used.
 * State 1 means success, 2 means failure with an optional message, and 3 is the untouched default.
 */
package com.tormelin.zone.sessionmanage.action;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.zone.sessionmanage.SessionHelper;
import com.tormelin.zone.sessionmanage.SessionListener;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;
import com.tormelin.zone.sessionmanage.UserSession;

public class RegisterTask extends AsyncTask<String, String, TaskResult> {
    private UserRegisterActivity registerActivity;
    private String account;
    private String password;
    private boolean showWaiting;

    private int regMode;
    private String phoneNumber;
    private String verifyCode;

    private boolean returnResult;
    private UserSession sessionInfo;
    private boolean useAccount;
    private SessionListener callback;

    /**
     * Pairs with useAccount true, so that results reach registerActivity.
     */
    public RegisterTask(UserRegisterActivity activity, boolean showWaiting,
            String account, String password, boolean returnResult,
            boolean useAccount) {
        super();
        this.registerActivity = activity;
        this.showWaiting = showWaiting;
        this.account = account;
        this.password = password;
        this.returnResult = returnResult;
        this.useAccount = useAccount;
    }

    /**
     * Pairs with useAccount false. If callback is null, the UI steps show nothing and a loaded
     * session is not delivered.
     */
    public RegisterTask(SessionListener callback,
            boolean showWaiting, String phoneNumber, String verifyCode, int regMode, boolean returnResult, boolean useAccount) {
        super();
        this.callback = callback;
        this.showWaiting = showWaiting;
        this.regMode = regMode;
        this.phoneNumber = phoneNumber;
        this.verifyCode = verifyCode;
        this.returnResult = returnResult;
        this.useAccount = useAccount;
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        SessionHelper sessionHelper = new SessionHelper(registerActivity);
        TaskResult taskResult = new TaskResult();
        taskResult.setState(3);
        if (useAccount) {
            try {
                // A zero return means success. Any other value is failure, and the helper's error
                // message is kept for the toast.
                if (sessionHelper.login(account, password) == 0) {
                    taskResult.setState(1);
                } else {
                    taskResult.setState(2);
                    taskResult.setMessage(sessionHelper.getErrorMessage());
                }
            } catch (Exception e) {
                LogUtil.logError(e);
                taskResult.setState(2);
            }
        } else {
            try {
                // Same rule as the login branch: a zero return from register means success.
                if (sessionHelper.register(regMode, phoneNumber, verifyCode) == 0) {
                    taskResult.setState(1);
                }else {
                    taskResult.setState(2);
                    taskResult.setMessage(sessionHelper.getErrorMessage());
                }
            } catch (Exception e) {
                LogUtil.logError(e);
                taskResult.setState(2);
            }
        }
        // The session is loaded only after success and only when returnResult is set. The
        // registration path passes empty account and password. onPostExecute reads sessionInfo
        // after doInBackground has finished.
        if (taskResult.getState() == 1 && returnResult) {
            if (useAccount) {
                sessionInfo = sessionHelper.loadSession(account, password);
            } else {
                sessionInfo = sessionHelper.loadSession("", "");
            }
        }
        return taskResult;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        // The waiting view is hidden before any branch. On the callback path this happens only
        // when callback is a BaseActivity.
        showWaiting = false;
        if (useAccount) {
            registerActivity.hideWaiting();
        } else {
            if (callback != null && callback instanceof BaseActivity) {
                ((BaseActivity)callback).hideWaiting();
            }
        }
        if (result.getState() == 3) {
            if (useAccount) {
                ToastUtil.showToast(R.string.session_message_registerSFail);
            } else {
                // On the callback path, toasts appear only when callback is a BaseActivity, so a
                // plain listener hears nothing about a failure.
                if (callback != null && callback instanceof BaseActivity) {
                    ToastUtil.showToast(R.string.session_message_registerSFail);
                }
            }
        } else if (result.getState() == 1) {
            // With returnResult, the session goes to onRegisterSuccess or onSessionLoaded. Without
            // it, the account and password go back as "GetResult" and "GetPassword" with
            // RESULT_OK, and the activity closes.
            if (returnResult) {
                if (useAccount) {
                    registerActivity.onRegisterSuccess(sessionInfo);
                } else {
                    if (callback != null) {
                        callback.onSessionLoaded(sessionInfo);
                    }
                }
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("GetResult", account);
                resultIntent.putExtra("GetPassword", password);
                registerActivity.setResult(Activity.RESULT_OK, resultIntent);
                registerActivity.finish();
            }
        } else {
            // A null message falls back to the generic registration failure string.
            if (result.getMessage() != null) {
                if (useAccount) {
                    ToastUtil.showToast(result.getMessage());
                } else {
                    if (callback != null && callback instanceof BaseActivity) {
                        ToastUtil.showToast(result.getMessage());
                    }
                }
            } else {
                if (useAccount) {
                    ToastUtil.showToast(R.string.session_message_registerSFail);
                } else {
                    if (callback != null && callback instanceof BaseActivity) {
                        ToastUtil.showToast(R.string.session_message_registerSFail);
                    }
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // showWaiting(0) here pairs with the hideWaiting step in onPostExecute.
        if (showWaiting) {
            if (useAccount) {
                registerActivity.showWaiting(0);
            } else {
                if (callback != null && callback instanceof BaseActivity) {
                    ((BaseActivity)callback).showWaiting(0);
                }
            }
        }
    }
}
