/*
 * Runs a third-party sign-in right after install when the isAuthOnInstall resource flag is set.
 * startAuthOnInstall checks the app context and that flag, initializes ShareAuthUtil, and starts
 * AuthActivity when auth is available. On success, performShareLogin turns the returned user info
 * into ShareParams and chains three thread-pool tasks: RegisterTask; then UserGradeTask once the
 * session loads; then SessionSyncAction after that task finishes.
 */
package com.tormelin.home;

import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.ActivityHost;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.auth.AuthActivity;
import com.tormelin.bookshelf.usergrade.UserGradeTask;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.share.ShareAuthListener;
import com.tormelin.share.ShareAuthUtil;
import com.tormelin.share.ShareInitializer;
import com.tormelin.zone.sessionmanage.SessionListener;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.action.RegisterTask;
import com.tormelin.zone.sessionmanage.action.SessionSyncAction;

import java.util.Map;

public class AuthOnInstallHelper {
	/**
	 * 第三方登录
	 * @param shareId
	 * @param userInfo
	 */
	private void performShareLogin(final ActivityHost activityHost,int shareId,  Map<String, String> userInfo) {
		// ShareParams supplies the account fields for registration and the profile fields for
		// UserGradeTask.
		final ShareInitializer.ShareParams shareParams = ShareInitializer.parseParams(shareId,userInfo);

		SessionListener sessionListener = new SessionListener() {
			@Override
			public void onSessionLoaded(final UserSession session) {
				new UserGradeTask(activityHost.getActivity(),
						new Intent(),
						shareParams.nickName, shareParams.avatarUrl,
						shareParams.gender, shareParams.birthday,
						shareParams.email, shareParams.phone,shareParams.signature,
						false) {
					@Override
					protected void onPostExecute(Object o) {
						// The sync starts from onPostExecute, so it runs only after the profile
						// task ends; the task's result is ignored.
						new SessionSyncAction(activityHost, true, session, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
		// RegisterTask starts the chain, and its session listener drives the remaining steps.
		new RegisterTask(sessionListener, true,
				shareParams.account, shareParams.password,
				shareParams.accountType,
				true,
				false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/****
	 * 启动授权
	 * @param activityHost
	 */
	public void startAuthOnInstall( final ActivityHost activityHost){
		//应用未初始化
		if(ApplicationInit.appContext == null){
			// Resources are read from this context, so nothing can happen before it is set.
			return;
		}

		if(!ApplicationInit.appContext.getResources().getBoolean(R.bool.isAuthOnInstall)){
			return;
		}
		ShareAuthUtil.init(
				ApplicationInit.appContext
				);
		// When auth is unavailable, nothing is shown and no callback fires.
		if(ShareAuthUtil.isAuthAvailable(activityHost.getActivity())){
			AuthActivity.startAuth(activityHost.getActivity(),new ShareAuthListener() {
				@Override
				public void onComplete(int shareId, int action ,Map<String, String> userInfo) {
					ToastUtil.show(R.string.login_success);
					// 登陆成功
					performShareLogin(activityHost,shareId,userInfo);
				}

				@Override
				public void onError(int shareId, int status, Throwable t) {
					LogUtil.d(" 授权失败，原因 ===" );
					// The error toast joins shareId, the grant_failed text and the exception
					// message; an error without a message is only logged.
					if(t != null && t.getMessage() != null){
						ToastUtil.showText(shareId + activityHost.getActivity().getString(R.string.grant_failed) + t.getMessage());
					}else if(t!= null){
					    LogUtil.d(t);
					}
				}

				@Override
				public void onCancel(int shareId, int action) {
					ToastUtil.show(R.string.grant_cancel);
				}
			});
		}
	}
}
