/*
 * Runs the first-start login step. start either shows the login layout or finishes at once, and
 * showThirdLoginPage wires the skip button, the terms link and the platform buttons, then fires a
 * user-info request. A platform choice goes through PlatformAuthListener and PlatformAuthCallback
 * and comes back into bindPlatformAccount. That method chains registration, a grade task and a
 * session sync, each on ThreadPools.EXECUTOR. The skipped flag is shared between the skip button,
 * the auth callback and the final sync, so a sign-in that completes after a skip neither binds nor
 * finishes the step again.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.ActivityHost;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.bookshelf.usergrade.UserGradeTask;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.share.ShareInitializer;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionListener;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.action.RegisterTask;
import com.tormelin.zone.sessionmanage.action.SessionSyncAction;
import com.tormelin.zone.sessionmanage.action.SessionSyncResult;

import java.util.Map;

/**
 * Guide step for first start: shows the third-party login page when no user is signed in. Every
 * completed path ends in stepListener.onGuideFinished(), which hands control to the next guide step.
 */
public class ThirdPartyLoginGuide implements GuideController {
    private GuideFinishListener stepListener;
    /**
     * Package-visible so PlatformAuthCallback can pass it back into bindPlatformAccount.
     */
    ActivityHost hostPage;
    /**
     * Set only by the skip button; PlatformAuthCallback and the session-sync result both read it
     * to drop sign-in results that arrive after a skip.
     */
    boolean skipped = false;

    @Override
    public void start(Bundle args) {
        // isStartupEnabled is checked first, so when it is false the step finishes at once even
        // with nobody signed in; a session whose userKey is empty counts as signed out.
        if (ApplicationInit.isStartupEnabled && (SessionManager.getCurrentSession() == null   // 当前用户未登录，显示快速登录界面，否则不显示
                || StringUtil.isEmpty(SessionManager.getCurrentSession().userKey))) {
            showThirdLoginPage();
        } else {
            stepListener.onGuideFinished();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the ShareAuthUtil helper of the host activity; nothing is
        // forwarded once the host or its activity is gone.
        if (hostPage != null && hostPage.getActivity() != null)
            ShareAuthUtil.forActivity(hostPage.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void finish() {

    }

    public ThirdPartyLoginGuide(ActivityHost hostPage, GuideFinishListener listener) {
        this.hostPage = hostPage;
        this.stepListener = listener;

    }

    /**
     * Replaces the host activity's whole content with the login_third layout, so hostPage must
     * have a live activity here or setContentView fails on null. The user-info request at the end
     * is sent whichever button the user later picks.
     */
    private void showThirdLoginPage() {
        Activity activity = hostPage.getActivity();
        activity.setContentView(R.layout.login_third);
        activity.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The skip only counts when AppUtil.isClickAllowed(v.getId(), 2000) returns true;
                // otherwise the click is ignored.
                if (!AppUtil.isClickAllowed(v.getId(), 2000)) {
                    return;
                }
                Analytics.track(activity, "180001", "FACEBOOK首装跳过");
                // skipped is set before onGuideFinished, so a sign-in that completes later sees it
                // and neither binds nor finishes again.
                skipped = true;
                stepListener.onGuideFinished();
            }
        });

        activity.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getString(R.string.url_terms);
                if (!StringUtil.isEmpty(url)) {
                    SimpleBrowserActivity.openUrl(activity, url);
                }
            }
        });

        ViewGroup platform = (ViewGroup) activity.findViewById(R.id.platform);

        // The share helper fills the platform container, and its auth requests go to a
        // PlatformAuthListener that holds this guide and activity; that is how a chosen platform
        // later reaches bindPlatformAccount.
        ShareAuthUtil.forActivity(activity).configAuthView(platform, new PlatformAuthListener(this, activity));

        DataListener<ProtocolData.GetUserInfoResponse> callback = new DataListener<ProtocolData.GetUserInfoResponse>() {

            boolean pending = false;

            @Override
            public void onPulled(int requestCode, ProtocolData.GetUserInfoResponse response, LoadOptions option) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    try {
                        if (SessionManager.getCurrentSession() != null) {
                            SessionManager.getCurrentSession().getUid().longValue();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(int requestCode, int action, LoadOptions option, Throwable ex) {
                DataListenerHelper.dispatchException(this, requestCode, action, option, ex);
            }

            @Override
            public void onError(int requestCode, int action, LoadOptions option) {

            }
        };

        DataRequestManager requestor = new DataRequestManager();

        // Action 1001 keys both the cache path from getCacheFilePath and the URL from
        // MetaDetailHelper, so the two must change together; the URL carries the device identifier
        // as chl and the time-zone offset as UtcOffset.
        int action = 1001;

        String cacheKey = requestor.getCacheFilePath(RefreshType.QT, action,
                null, null, ProtocolData.GetUserInfoResponse.class);

        ContentValues contentValues = new ContentValues();
        contentValues.put("chl", ApplicationInit.deviceIdentifier);
        contentValues.put("UtcOffset", AppUtil.getTimezoneOffsetSeconds());

        String requestUrl = MetaDetailHelper.getUrl(action, contentValues);

        // The request is asynchronous, so the page is already on screen when a response reaches
        // the callback.
        requestor.loadAsyncWithCache(RefreshType.QT, action,
                requestUrl, ProtocolData.GetUserInfoResponse.class, null, cacheKey, callback, true);
    }

    /*** 绑定三方账号 */
    final void bindPlatformAccount(final ActivityHost hostPage,
                                   final int platform,
                                   Map<String, String> info) {
        // The hostPage parameter hides the field of the same name; PlatformAuthCallback passes the
        // field, so both refer to the same host. Without a live activity, nothing is started.
        if (hostPage == null || hostPage.getActivity() == null) {
            return;
        }

        // The platform map is converted once, and both registration and the grade task read this
        // same ShareParams.
        final ShareInitializer.ShareParams shareParams = ShareInitializer.createParams(platform, info);
        // Runs once RegisterTask reports a session. It starts a UserGradeTask, and when that
        // finishes it starts a SessionSyncAction whose result may end the step. Every stage runs
        // later on ThreadPools.EXECUTOR, so each one checks the activity again.
        SessionListener listener = new SessionListener() {

            @Override
            public void onSessionReady(final UserSession session) {
                if (hostPage == null || hostPage.getActivity() == null) {
                    return;
                }

                new UserGradeTask(hostPage.getActivity(), new Intent(),
                        shareParams.nickname,
                        shareParams.openId,
                        shareParams.avatarUrl,
                        shareParams.gender,
                        shareParams.unionId,
                        shareParams.token,
                        shareParams.platformName, false) {
                    @Override
                    protected void onPostExecute(Object result) {
                        if (hostPage == null || hostPage.getActivity() == null) {
                            return;
                        }


                        // The waiting view is hidden here and again after the sync, so it is still
                        // hidden when the sync result is dropped by the skip or activity checks.
                        hostPage.hideWaiting();

                        new SessionSyncAction(hostPage, true, session, null, false) {
                            @Override
                            protected void onPostExecute(SessionSyncResult result) {
                                // super.onPostExecute runs before the skip check, so the sync's
                                // own result handling still happens after the user skipped.
                                super.onPostExecute(result);
                                if (skipped) {
                                    return;
                                }
                                if (hostPage == null || hostPage.getActivity() == null) {
                                    return;
                                }

                                hostPage.hideWaiting();

                                if (hostPage.getActivity().isFinishing()) {
                                    return;
                                }

                                // Only state 1 finishes the step; any other state leaves the login
                                // page on screen with the waiting view hidden.
                                if (result.getState() == 1) {
                                    stepListener.onGuideFinished();
                                }
                            }
                        }.executeOnExecutor(ThreadPools.EXECUTOR, new String[] {});
                    }
                }.executeOnExecutor(ThreadPools.EXECUTOR);
            }
        };

        // Registration starts the chain. Account, password and regMode come from ShareParams, and
        // the task runs on the shared executor with an empty argument array.
        RegisterTask task = new RegisterTask(listener, true, shareParams.account, shareParams.password, shareParams.regMode, true, false);
        task.executeOnExecutor(ThreadPools.EXECUTOR, new String[] {});
    }

}
