/*
 * Logs in with a phone number and SMS code passed as arg[0] and arg[1]. It builds a protocol 50035
 * URL with NetWriter and loads the reply through DataRequestManager. On success it merges the
 * reply into the UserSession, saves that session and makes it current. onPostExecute then shows a
 * toast and hides the waiting view if it was shown. On success it also refreshes the home user
 * info and, when finishOnSuccess is set, finishes this activity and a matching user_login
 * activity. TaskResult state 1 means success and state 2 covers every failure.
 */
package com.tormelin.zone.sessionmanage.action;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.RefreshType;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionHelper;
import com.tormelin.zone.sessionmanage.SessionLoader;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

public class LoginTask extends AsyncTask<String, String, TaskResult> {
    BaseActivity activity;
    boolean showWaiting;
    UserSession userInfo;
    private boolean finishOnSuccess = true;
    Intent resultIntent;

    public LoginTask(BaseActivity baseActivity, boolean showWaiting,
            UserSession userInfo, Intent refIntent, boolean finishOnSuccess) {
        super();
        activity = baseActivity;
        this.userInfo = userInfo;
        resultIntent = refIntent;
        this.showWaiting = showWaiting;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    protected TaskResult doInBackground(String... arg) {
        SessionHelper sessionHelper = new SessionHelper(activity);
        TaskResult taskResult = new TaskResult();
        String msgString = null;
        // A Looper is prepared only if this worker thread has none, because Looper.prepare throws
        // when called twice on one thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            NetWriter netWriter = new NetWriter();
            // Callers must pass at least two params, phone first and then the SMS code. Passing
            // fewer throws inside the try, which the catch turns into state 2.
            netWriter.append("Phone", arg[0]);
            netWriter.append("SMSCode", arg[1]);
            final String url = netWriter.url(50035);
            DataRequestManager manager = new DataRequestManager(Looper.getMainLooper());
            // The parsed RegPhoneAccountResponse may be null, and every later check guards against
            // that.
            ProtocolData.RegPhoneAccountResponse result = manager.loadFromCache(RefreshType.ACT, 7001, url, ProtocolData.RegPhoneAccountResponse.class);
            // A non-empty server errMsg wins over the helper's message even on success. In that
            // case onPostExecute shows it instead of the default success string.
            if (result != null && !TextUtils.isEmpty(result.errMsg)) {
                msgString = result.errMsg;
                taskResult.setMessage(msgString);
            } else {
                taskResult.setMessage(sessionHelper.getErrorMessage());
            }
            if (result != null && result.resultState == BaseNdData.RESULT_SUCCSSED) {
                // The merged session is saved and then made current, and DatabaseManager.init runs
                // only after that.
                userInfo = new UserSession().applyResponse(userInfo, result);
                SessionLoader.saveSession(userInfo, activity);
                SessionManager.setSession(userInfo);
                taskResult.setState(1);
                DatabaseManager.init();
            } else {
                taskResult.setState(2);
                // Server state 10003 also clears the current session. Other failures leave the
                // session unchanged.
                if (result != null && result.resultState == 10003) {
                    SessionManager.setSession(null);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            taskResult.setState(2);
        }
        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        LogUtil.logInfo("$$ Login: onPostExecute: "
                + result.getState());
        if (result.getState() == 1) {
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.showToast(result.getMessage());
            } else {
                ToastUtil.showToast(R.string.session_message_loginSuccess);
            }

            // showWaiting is cleared before hideWaiting, so this task hides the waiting view at
            // most once.
            if (showWaiting) {
                showWaiting = false;
                activity.hideWaiting();
                LogUtil.logInfo("$$ Login: hideWaiting!");
            }
            Changdu.refreshUserInfoIfVisible();
            if (finishOnSuccess) {
                // The starting activity receives result code 21842 along with the caller-supplied
                // intent.
                activity.setResult(21842, resultIntent);
                activity.finish();
                // The stack is searched for an activity whose type is user_login. If the one
                // returned is a UserLoginActivity, it is closed with RESULT_CANCELED and the same
                // intent.
                BaseActivity instance = ActivityStack.getInstance().findActivity(
                        new ActivityStack.ActivityFilter() {
                            @Override
                            public boolean accept(BaseActivity act) {
                                return (act != null
                                        && act.getActivityType() == ContentType.user_login);
                            }
                        });
                if (instance != null && instance instanceof UserLoginActivity) {
                    instance.setResult(Activity.RESULT_CANCELED, resultIntent);
                    instance.finish();
                }
            }
            LogUtil.logInfo("$$ Login: return: "
                    + "ACTION_SUCCESS");
        } else {
            if (showWaiting) {
                showWaiting = false;
                activity.hideWaiting();
                LogUtil.logInfo("$$ Login: hideWaiting!");
            }
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.showToast(result.getMessage());
            } else {
                ToastUtil.showToast(R.string.session_message_loginFail);
            }
            LogUtil.logInfo("$$ Login: return: "
                    + "ACTION_UNKNOW");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showWaiting) {
            // showWaiting(0) here pairs with the hideWaiting calls in onPostExecute.
            activity.showWaiting(0);
        }
    }
}
