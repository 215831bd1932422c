/*
 * Drives a first-install login guide step: it shows a login page with skip, terms and login
 * buttons, and after a successful platform authorization it chains three background tasks on
 * ThreadPools.EXECUTOR before calling the finish listener. RegisterTask runs first, its session
 * listener starts UserGradeTask, and that task's onPostExecute starts SessionSyncAction. The
 * shared skipped flag, set by the skip button, stops the authorization callback and the final sync
 * callback from finishing the guide a second time. start decides whether the page is shown at all,
 * and the host must forward onActivityResult so ShareAuthUtil can complete the authorization it
 * started.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.ActivityHost;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.bookshelf.usergrade.UserGradeTask;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.ShareAuthListener;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.share.ShareInitializer;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionListener;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.action.RegisterTask;
import com.tormelin.zone.sessionmanage.action.SessionActionResult;
import com.tormelin.zone.sessionmanage.action.SessionSyncAction;

import java.util.Map;

public class FacebookLoginController implements GuideController{

    /**
     * Host whose Activity shows the login page; onActivityResult reads it, and the login callback
     * passes it on to performFacebookLogin.
     */
    ActivityHost host;
    /**
     * Set once the user taps skip; after that the authorization and session-sync callbacks return
     * early so the login path does not call finishListener again.
     */
    boolean skipped = false;
    private GuideFinishListener finishListener;

    public FacebookLoginController(ActivityHost host, GuideFinishListener finishListener) {
        this.host = host;
        this.finishListener = finishListener;
    }

    /**
     * Registers a session from the authorized account and then fills in the profile, returning at
     * once when the host or its Activity is gone. The result map from the authorization callback
     * is parsed by ShareInitializer.parseParams into account id, token, name and profile fields
     * used by the tasks below.
     */
    final void performFacebookLogin(final ActivityHost activity, final int platform, final Map<String, String> result) {
        if (activity == null || activity.getActivity() == null)
            return;

        final ShareInitializer.ShareParams params = ShareInitializer.parseParams(platform, result);

        // Callback for RegisterTask: once a session exists it starts the profile task, whose
        // completion starts the session sync, so each step begins only after the previous one
        // ends.
        SessionListener sessionListener = new SessionListener() {
            @Override
            public void onSessionReady(final UserSession u) {
                // Registration runs in the background, so the Activity may already be gone when
                // this callback fires.
                if (activity == null || activity.getActivity() == null)
                    return;

                // Passes the parsed profile fields (avatar, nickname, signature, birthday, gender,
                // phone, email) to UserGradeTask; the sync below starts only in its onPostExecute.
                new UserGradeTask(activity.getActivity(), new Intent(), params.avatarUrl, params.nickName, params.signature, params.birthday, params.gender, params.phone, params.email, false) {
                    @Override
                    protected void onPostExecute(Object file) {
                        if (activity == null || activity.getActivity() == null)
                            return;

                        activity.hideWaiting();

                        // Syncs the session u returned by registration; super.onPostExecute runs
                        // before the skipped check, so the base handling happens even when the
                        // guide was skipped.
                        SessionSyncAction syncAction = new SessionSyncAction(activity, true, u, null, false) {
                            @Override
                            protected void onPostExecute(SessionActionResult resultWrapper) {
                                super.onPostExecute(resultWrapper);

                                if (skipped)
                                    return;

                                if (activity == null || activity.getActivity() == null)
                                    return;

                                activity.hideWaiting();

                                Activity context = activity.getActivity();
                                // A result arriving after the Activity started finishing is
                                // dropped instead of moving the guide on.
                                if(context.isFinishing()) {
                                    return;
                                }
                                // Only result code 1 finishes the guide; any other code leaves the
                                // login page in place with the waiting state already hidden.
                                if (resultWrapper.getCode() == 1) {
                                    Analytics.onEvent(context, "180004", "FACEBOOK首装登录成功");

                                    finishListener.onGuideFinished();
                                }
                            }
                        };
                        syncAction.executeOnExecutor(ThreadPools.EXECUTOR);
                    }
                }.executeOnExecutor(ThreadPools.EXECUTOR);
            }
        };

        // First task of the chain; the session listener above runs the other two.
        RegisterTask registerTask = new RegisterTask(sessionListener,
                true, params.accountId, params.accessToken, params.accountName, true, false);
        registerTask.executeOnExecutor(ThreadPools.EXECUTOR);
    }

    /**
     * Replaces the Activity's content with the login layout, wires its skip, terms and login
     * buttons, then starts a user-info request.
     */
    private void showLoginPage() {
        final Activity activity = host.getActivity();
        activity.setContentView(R.layout.login_facebook);
        activity.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a repeat tap on the same view within 2000 ms, so the guide is not
                // finished twice.
                if(!AppUtil.isClickAllowed(v.getId(),2000)) {
                    return;
                }
                Analytics.onEvent(activity, "180001", "FACEBOOK首装跳过");
                // Set before finishing so any authorization or sync result that arrives later is
                // ignored.
                skipped = true;
                finishListener.onGuideFinished();
            }
        });
        activity.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getString(R.string.url_terms);
                // Opens the terms page only when the string resource is non-empty.
                if(!StringUtil.isEmpty(url)) {
                    SimpleBrowserActivity.open(activity, url);
                }
            }
        });
        activity.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(activity, "180002", "FACEBOOK首装登录尝试");
                // Requests account info for platform 901 through ShareAuthUtil; the outcome
                // arrives in exactly one of the three callbacks below.
                ShareAuthUtil.getInstance(activity).getPlatformInfo(activity, 901, new ShareAuthListener() {
                    @Override
                    public void onComplete(int platform, int action, Map<String, String> result) {
                        if (activity == null)
                            return;

                        // The user may have tapped skip while authorization was in progress.
                        if(skipped) return;

                        Analytics.onEvent(activity, "180003", "FACEBOOK首装授权成功");

                        // 成功后Toast
                        ToastUtil.show(R.string.login_success);
                        // Passes the controller's host, not the local Activity, because
                        // performFacebookLogin needs the ActivityHost for hideWaiting and the
                        // session sync.
                        performFacebookLogin(host, platform, result);
                    }

                    @Override
                    public void onError(int platform, int action, final Throwable t) {
                        if (activity == null)
                            return;


                        // The toast joins the platform number, the grant-failed text and the error
                        // message; without a message the throwable is only logged.
                        if (t != null && t.getMessage() != null) {
                            ToastUtil.show(platform + activity.getString(R.string.grant_failed)+ t.getMessage());
                        } else {
                            if(t != null) LogUtil.d(t);
                        }
                    }

                    @Override
                    public void onCancel(int platform, int action) {
                        if (activity == null)
                            return;

                        ToastUtil.show(R.string.grant_cancel);
                    }
                });
            }
        });

        DataListener<ProtocolData.GetUserInfoResponse> jsonListener = new DataListener<ProtocolData.GetUserInfoResponse>() {
            boolean loaded = false;
            @Override
            public void onPulled(int actionId, ProtocolData.GetUserInfoResponse response, LoadOptions options) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    try {
                        if (SessionManager.getSession() != null) {
                            SessionManager.getSession().getUserId().longValue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int actionId, int errorCode, LoadOptions options) {
            }

            @Override
            public void onException(int actionId, int errorCode, LoadOptions options, Throwable throwable) {
                // Exceptions go to DataListenerHelper, while plain errors are ignored.
                DataListenerHelper.handleException(this, actionId, errorCode, options, throwable);
            }
        };

        // Builds the cache path and request URL for action 1001, with the device identifier and
        // UTC offset as parameters, then pulls data into the listener above.
        DataRequestManager manager = new DataRequestManager();
        String filepath = manager.getCachePath(RefreshType.QT, 1001, null, null,
                ProtocolData.GetUserInfoResponse.class);

        ContentValues contentValues = new ContentValues();
        contentValues.put("chl", ApplicationInit.deviceIdentifier);
        contentValues.put("UtcOffset", AppUtil.getUtcOffset());
        String url = MetaDetailHelper.getUrl(1001, contentValues);
        manager.pullData(RefreshType.QT, 1001, url, ProtocolData.GetUserInfoResponse.class, null, filepath, jsonListener, true);
    }

    @Override
    public void start(Bundle savedInstanceState) {
        // Finishes immediately when this is not a first install, or when a session with a
        // non-empty account already exists; otherwise the login page is shown.
        if(!ApplicationInit.isFirstInstall||(SessionManager.getSession() != null && !StringUtil.isEmpty(SessionManager.getSession().account))) {
            finishListener.onGuideFinished();
        } else {
            showLoginPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHost host = this.host;
        if (host == null || host.getActivity() == null)
            return;

        // Forwards activity results so ShareAuthUtil can complete an authorization started by the
        // login button; this is skipped when the host or its Activity is gone.
        ShareAuthUtil.getInstance(host.getActivity())
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes key events, so GuideActivity falls back to its default key handling.
        return false;
    }

    @Override
    public void onResume() {

    }
}
