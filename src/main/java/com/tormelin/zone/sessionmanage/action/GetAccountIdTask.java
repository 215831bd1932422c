/*
 * Looks up an account id on a worker thread and turns the outcome into either a launch of
 * UserRegisterActivity or a toast. onPreExecute can show the shared Wait indicator. doInBackground
 * asks a SessionHelper for the id and stores a state code in a TaskResult. onPostExecute stops the
 * indicator and branches on that code: 1 when getAccountId returns 0, 2 for a nonzero id or an
 * exception, and 3 for the initial default.
 */
package com.tormelin.zone.sessionmanage.action;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.Wait;
import com.tormelin.zone.sessionmanage.SessionHelper;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;

public class GetAccountIdTask extends AsyncTask<String, String, TaskResult>{
    public static final String KEY_LOGIN_AT_REGISTER = "loginAtRegister";
    private Activity activity;
    private boolean showWait;
    private boolean loginAtRegisterFlag=false;

    public GetAccountIdTask (Activity activity, boolean showWait, boolean loginAtRegister) {
        super();
        this.activity = activity;
        this.showWait = showWait;
        loginAtRegisterFlag = loginAtRegister;
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        SessionHelper sessionHelper = new SessionHelper(activity);
        TaskResult taskResult = new TaskResult();
        taskResult.setState(3);
        try {
            // A zero id maps to state 1, which onPostExecute treats as the case for opening
            // registration. Any other id maps to state 2.
            if (sessionHelper.getAccountId() == 0) {
                taskResult.setState(1);
            } else {
                taskResult.setState(2);
            }
            // The helper's error message is copied for both states. For state 1 it is the value
            // passed on as the "GetResult" extra.
            taskResult.setMessage(sessionHelper.getErrorMessage());
        } catch (Exception e) {
            LogUtil.logError(e.toString());
            taskResult.setState(2);
        }
        // Wait.stopWaiting runs here on the worker thread and again in onPostExecute.
        Wait.stopWaiting();
        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        Wait.stopWaiting();
        if (result.getState() == 3) {
            ToastUtil.showToast(R.string.session_message_get91IdFail);
        } else if (result.getState() == 1) {
            String accountId = result.getMessage();
            Intent intent = new Intent(activity, UserRegisterActivity.class); 
            intent.putExtra("GetResult", accountId);
            intent.putExtra(KEY_LOGIN_AT_REGISTER, loginAtRegisterFlag);
            // Request code 1 identifies this launch when the result returns to the calling
            // activity's onActivityResult.
            activity.startActivityForResult(intent, 1);
        } else {
            // A null message falls back to the generic get-id failure string.
            if (result.getMessage()!=null) {
                ToastUtil.showToast(result.getMessage());
            } else {
                ToastUtil.showToast(R.string.session_message_get91IdFail);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showWait) {
            Wait.start(activity);
        }
    }
}
