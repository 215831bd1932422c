/*
 * Handles the "paypandacoin" action. Dispatch stores the page parameters and, when no
 * rechargepandacoin_pid is given, posts a message to this action's own Handler. That handler
 * either starts recharge at once or first shows a confirm dialog carrying the page's
 * message_recharge_panda_coin text. Starting recharge sends a user without a valid session to the
 * login screen with request code 10. For a logged-in user it copies name, token, session id, uid
 * and user id into the shared pay order info, then calls the recharge navigator. The pageParams
 * field is written by dispatch and read later by the handler, so dispatch must run first.
 */
package com.tormelin.zone.ndaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.app.PayOrderManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RechargePandaCoinNdAction extends NdActionBase {

	/**
	 * Both dispatch methods here return this value, including when no message is posted.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR2 = -1;

	/**
	 * Compared against the rechargepandacoin_pid page parameter in onDispatchWithoutView.
	 */
	public static final String PID_TYPE_ONE = "1";
	public static final String PID_TYPE_TWO = "2";

	public static final String FLAG_YES = "1";
	public static final String FLAG_NO = "0";

	public static final String SIGN_KEY = "YOUR_SIGN_KEY";


	@Override
	public String getHandlerName() {
		return "paypandacoin";
	}

	private static final int MSG_SHOW_RECHARGE_DIALOG = 4010;
	private static final int MSG_SHOW_TOAST = 4020;
	/**
	 * Set on each onDispatchWithoutView call and read when the handler message runs, so the
	 * handler sees the parameters of the latest dispatch.
	 */
	private NdActionUrl pageParams;
	/**
	 * Kept from onDispatchWithView; stays null when the action is dispatched without a view.
	 */
	private WebView webView;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs this action; the dialog and toast work is deferred to it rather than done inside
	 * dispatch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW_RECHARGE_DIALOG:
					// An empty or missing message skips the dialog; e.g.
					// message_recharge_panda_coin="" goes straight to startRecharge.
					String messageRecharge = pageParams.getParam("message_recharge_panda_coin");
					if (TextUtils.isEmpty(messageRecharge)) {
						startRecharge();
					} else {
						ActionDialog.ActionDialogBuilder builderDialog = new ActionDialog.ActionDialogBuilder(
								getActivity());
						builderDialog.setTitle(R.string.hite_humoral);
						builderDialog.setMessage(messageRecharge);
						builderDialog.setPositiveButton(R.string.recharge_now,
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
										// The dialog is dismissed before startRecharge, which may
										// open another activity.
										dialog.dismiss();
										startRecharge();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								});
						// Cancel only closes the dialog; neither recharge nor login is started.
						builderDialog.setNegativeButton(R.string.cancel, cancelListener);
						builderDialog.show();
					}
					break;
				// Only String payloads are toasted; a null obj or any other type is ignored.
				case MSG_SHOW_TOAST:
					Object obj = msg.obj;
					if (obj != null && obj instanceof String) {
						ToastUtil.showToast((String) obj);
					}
					break;
			}
		}

	};
	/**
	 * Shared cancel listener; cancel() rather than dismiss() also fires any cancel listener set on
	 * the dialog.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		@SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		}
	};

	/**
	 * Two checks guard recharge: SessionManager.isLoggedIn() first, then a session with a positive
	 * user id. Failing either opens the login screen for result with request code 10, and recharge
	 * is not resumed here.
	 */
	private void startRecharge() {
		if (!SessionManager.isLoggedIn()) {
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			getActivity().startActivityForResult(intent, 10);
			return;
		}

		resetSession();
		UserSession user = SessionManager.getSession();
		// The fields are written into the singleton pay order info before navigation, so they are
		// in place when the recharge screen opens; a null session or a user id of 0 or less goes
		// to login instead.
		if (user != null && user.getUserId() > 0) {
			PayOrderManager.getInstance().payInfo.userName = user.getUserName();
			PayOrderManager.getInstance().payInfo.token = user.getToken();
			PayOrderManager.getInstance().payInfo.sessionId = user.getSessionId();
			PayOrderManager.getInstance().payInfo.uid = user.getUid();
			PayOrderManager.getInstance().payInfo.userId = user.getUserId();
			RechargeNavigator.showRechargeWithToast(getActivity(), false);
		} else {
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			getActivity().startActivityForResult(intent, 10);
		}
	}

	public static void resetSession() {
	}

	/**
	 * Keeps the view, then runs the view-less path with a null handler and urlReferenceValid
	 * false.
	 */
	@Override
	protected int onDispatchWithView(WebView view, NdActionUrl pageParams, NdActionHandler handler) {
		super.onDispatchWithView(view, pageParams, handler);
		this.webView = view;
		onDispatchWithoutView(pageParams, null, false);
		return RESULT_OK;
	}

	/**
	 * Only an empty or absent rechargepandacoin_pid posts MSG_SHOW_RECHARGE_DIALOG; for "1", "2"
	 * or any other value nothing is posted, and RESULT_OK is returned either way.
	 */
	@Override
	protected int onDispatchWithoutView(final NdActionUrl pageParams, NdActionHandler handler, boolean urlReferenceValid) {
		super.onDispatchWithoutView(pageParams, handler, urlReferenceValid);
		// Stored before the message is posted so the handler can read it when it runs.
		this.pageParams = pageParams;
		String pidType = pageParams.getParam("rechargepandacoin_pid");

		if (TextUtils.isEmpty(pidType)) {
			// the message goes to this action's own handler, not the one passed in
			if (this.handler != null) {
				this.handler.sendEmptyMessage(MSG_SHOW_RECHARGE_DIALOG);
			}
		}
		else if (PID_TYPE_ONE.equals(pidType)) {
		} else if (PID_TYPE_TWO.equals(pidType)) {
		}

		return RESULT_OK;
	}
}
