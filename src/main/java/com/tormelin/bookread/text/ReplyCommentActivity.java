/*
 * Shows a screen where the user writes a reply to a comment, with an optional smiley panel, and
 * posts it as a 7001 request to the URL passed in the intent. When the request succeeds, listeners
 * are notified through EventNotifier and the activity finishes. Network callbacks and delayed UI
 * steps go through three small Handler subclasses. Each holds the activity weakly and forwards to
 * it, and onDestroy clears their queues. Real-name verification is asked for when the screen opens
 * and again before sending. The back key, the left bar button and fling exit all ask for
 * confirmation before dropping typed text.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.changdulib.util.TextHelper;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.EventNotifier;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlHelper;
import com.tormelin.common.data.DataPuller;
import com.tormelin.common.data.PullListener;
import com.tormelin.common.data.PullListenerDefaults;
import com.tormelin.common.data.PullOptions;
import com.tormelin.common.data.RequestType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.Tools;
import com.tormelin.frameutil.ResourceUtils;
import com.tormelin.mainutil.mutil.RealNameHelper;
import com.tormelin.mainutil.tutil.UiUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9_Child;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.syncdata.FormEncoder;
import com.tormelin.utils.dialog.ConfirmDialog;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most exit paths hide the soft keyboard and then post MSG_FINISH with a 200 ms delay; only the
 * verification cancel in onCreate calls finish directly.
 */
public class ReplyCommentActivity extends BaseActivity {

	/**
	 * Event key under which a successful reply posts a Bundle whose "action_data" entry is the
	 * Response_7001.
	 */
	public static final String REPLY_CALLBACK = "replay_comment_callback";

	/**
	 * Passed to showDialog, but onCreateDialog ignores the id and always builds the
	 * discard-confirmation dialog.
	 */
	private static final int DIALOG_BACK_CONFIRM = 0;
	
	/**
	 * 回复评论失败
	 */
	private static final int MSG_REPLY_FAILED = 1;
	/**
	 * The only code FinishHandler acts on; any other message reaching handleFinishMessage is
	 * dropped.
	 */
	private static final int MSG_FINISH = 2;
	
	/**
	 * Read by initData. submitReply calls contains on this URL when a username is given, so it is
	 * expected to be set.
	 */
	public static final String ACTION_URL = "ndAction_url";
	public static final String ACTION_USERNAME = "ndAction_username";
	
	/**
	 * Compared with String.length, which counts UTF-16 chars, so 1000 passes and 1001 is refused
	 * with a toast.
	 */
	public static final int MAX_CONTENT_LENGTH = 1000;
	
	private String actionUrl; //回复评论的链接
	private String actionUsername; // 回复的用户名
	
	private View mainView;
	
	/**
	 * Reused across submits: replyItem is refilled each time and becomes the single entry of a
	 * fresh dataItemList, which is then attached to the response for comment-id listeners.
	 */
	private PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
	private PortalItem_Style9_Child replyItem = new PortalItem_Style9_Child();
	
	private SmileyView smileyView;
	private View smileyContainer;
	private ImageView typeImageView;
	
	private NavigationBar navigationBar;
	
	private SmileyHandler smileyHandler = new SmileyHandler(this);
	
	
	/**
	 * Reads no field of the message: any message it receives opens the smiley panel.
	 */
	private static class SmileyHandler extends Handler {

		private final WeakReference<ReplyCommentActivity> activityRef;

		//防治内存泄露，
		public SmileyHandler(ReplyCommentActivity activity) {
			activityRef = new WeakReference<ReplyCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get()!=null){
				activityRef.get().showSmiley();
			}
		}

	}	
	
	/**
	 * When the text field gains focus while the panel is open, closes the panel and restores the
	 * smiley icon; the toggle click detaches it while it moves focus.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v,boolean hasFocus){
			if(hasFocus && smileyView.isShowing()){
				typeImageView.setImageResource(R.drawable.smiley_tip_normal);
				smileyView.setShow(false);
			}
		}
	};	
	
	private ResultHandler resultHandler = new ResultHandler(this);
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so network
	 * callbacks reach the views through it.
	 */
	private static class ResultHandler extends Handler {

		private final WeakReference<ReplyCommentActivity> activityRef;

		//防治内存泄露，
		public ResultHandler(ReplyCommentActivity activity) {
			activityRef = new WeakReference<ReplyCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get()!=null){
				activityRef.get().handleReplyResult(msg);
			}
		}
	}
	
	private FinishHandler finishHandler = new FinishHandler(this);
	private static class FinishHandler extends Handler {

		private final WeakReference<ReplyCommentActivity> activityRef;

		//防治内存泄露，
		public FinishHandler(ReplyCommentActivity activity) {
			activityRef = new WeakReference<ReplyCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(activityRef.get()!=null){
				activityRef.get().handleFinishMessage(msg);
			}
		}
	}
	
    /**
     * Must run before initView, which builds the hint from actionUsername.
     */
    private void initData(){
    	Intent intent = getIntent();
    	actionUrl = intent.getStringExtra(ACTION_URL);
    	actionUsername = intent.getStringExtra(ACTION_USERNAME);
    }
    
    private void initView(){
    	disableFlingExit();
    	mainView = findViewById(R.id.reply_comment_main);
    	navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
    	navigationBar.setUpLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitWithConfirm();
			}
		});
    	
    	// The send button starts disabled; the text watcher enables it once the field is
    	// non-empty.
    	navigationBar.setRightEnable(false);
    	navigationBar.setUpRightListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked before verification, so with no network neither the
				// verify flow nor submitReply runs.
				if(Tools.isNetworkAvailable()){
					// 判断用户是否实名
					if (!RealNameHelper.isVerified()) {
						// If verification succeeds, the send that triggered it continues;
						// cancelling leaves the draft in place.
						RealNameHelper.verify(ReplyCommentActivity.this, new RealNameHelper.Callback() {
							@Override
							public void onRealNameVerified() {
								// 实名成功，执行还未完成的动作
								submitReply();
							}

							@Override
							public void onCancel() {
							}
						});
					} else {
						submitReply();
					}
				}else{
					ToastHelper.showToast(R.string.common_message_netConnectFail, 17,0);
				}
			}
		});
    	navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
    	navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
		final EditText editText = (EditText)findViewById(R.id.editText_content);
		smileyView = (SmileyView) findViewById(R.id.smileyView);
		smileyContainer = findViewById(R.id.smiley_container);
		
		typeImageView = (ImageView) findViewById(R.id.chat_img_type_selected);
		smileyView.setParam(editText);
		smileyView.setMode(1);
		smileyView.setShow(false);
		
		typeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores a second tap on the same view within 1000 ms.
				if (!UiUtils.isClickAllowed(v.hashCode(), 1000)) {// 1秒内不允许连续响应事件
					return;
				}
				// Detached so that requestFocus below does not fire focusChangeListener and close
				// the panel it is toggling; it is reattached after either branch.
				editText.setOnFocusChangeListener(null);
				if (smileyView.isShowing()) {
					typeImageView.setImageResource(R.drawable.smiley_tip_normal);
					editText.requestFocus();
					smileyView.setShow(false);
					// 弹出键盘
					UiUtils.showSoftInput(editText);
				} else {
					typeImageView.setImageResource(R.drawable.smiley_key_normal);
					UiUtils.hideSoftInput(editText);
					// The panel opens 100 ms after the keyboard is asked to hide; SmileyHandler
					// ignores the message code, so MSG_REPLY_FAILED serves only as a code here.
					smileyHandler.sendEmptyMessageDelayed(MSG_REPLY_FAILED, 100);
				}
				editText.setOnFocusChangeListener(focusChangeListener);
			}
		});
		// Tapping the field always switches back to text input by closing the panel.
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typeImageView.setImageResource(R.drawable.smiley_tip_normal);
				smileyView.setShow(false);
			}
		});		
		
	    if (!TextUtils.isEmpty(actionUsername)) {
	    	// With username "bob", the hint is the reply-hint string, then a space only when the
	    	// boolean resource is true, then "bob: ".
	    	editText.setHint(getResources().getString(R.string.user_do_reply_hint) + (ResourceUtils.getBoolean(R.bool.is_ereader_spain_product) ? " " : "") + actionUsername + ": ");
	    }		
		editText.setOnFocusChangeListener(focusChangeListener);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-reads the field instead of using s; TextHelper.isEmpty alone decides whether
				// send is enabled.
				boolean isEmpty = TextHelper.isEmpty(((EditText)findViewById(R.id.editText_content)).getText().toString());
				navigationBar.setRightEnable(!isEmpty);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.clearFocus();	
    }
	
	/**
	 * Non-empty text opens the confirmation dialog; empty text hides the keyboard and finishes
	 * after 200 ms.
	 */
	private void exitWithConfirm() {
		boolean isEmpty = TextHelper.isEmpty(((EditText)findViewById(R.id.editText_content)).getText().toString());
		if (!isEmpty) {
			showDialog(DIALOG_BACK_CONFIRM);
		} else {
			UiUtils.hideSoftInput(mainView);
			finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
		}
	}	
	
	private void handleFinishMessage(Message msg){
		switch(msg.what){
			case MSG_FINISH:
				finish();
				break;				
		}
	}	
	
	private void showSmiley() {
		smileyView.setShow(true);
	}

	/**
	 * hideWaiting runs for every message. Code 0 means success and sets RESULT_OK before the
	 * delayed finish.
	 */
	private void handleReplyResult(Message msg) {
		hideWaiting();
		switch(msg.what){

			case 0:
				ToastHelper.showToast(R.string.reply_successed, 17,0);
				UiUtils.hideSoftInput(mainView);
				setResult(Activity.RESULT_OK);
				finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
				break;			
				
			case MSG_REPLY_FAILED:
				// obj carries response.message or response.errMsg; when it is null or empty, the
				// generic failure toast is shown.
				String reason = null;
				if (msg.obj != null) {
					reason = (String) msg.obj;
				}
				if (TextUtils.isEmpty(reason)) {
					ToastHelper.showToast(R.string.reply_failed, 17,0);
				} else {
					ToastHelper.showToastText(reason, 17,0);
				}
				break;
		
		}		
		
	}
	
	private void submitReply(){
    	// The field stays disabled while input is checked and the request is issued; each early
    	// return and the end of the method enable it again.
    	findViewById(R.id.editText_content).setEnabled(false);
    	
		final String sendUrl = this.actionUrl;
		if (!isWaiting()) {
			showWaiting(false, 1, true);
		}
		String content = ((EditText)mainView.findViewById(R.id.editText_content)).getText().toString();
		// Whitespace-only text is treated as empty and refused before any URL is built.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			ToastHelper.showToast(R.string.reply_comment_content_empty, 17,0);
			hideWaiting();
	    	findViewById(R.id.editText_content).setEnabled(true);
			return;
		}
		final String url;
		// Example: actionUrl "reply?commentid=5" with username "bob" becomes
		// "reply?commentid=5&toName=bob"; a URL without "?" gets "?toName=bob". URLEncoder uses
		// the platform default charset here.
		if (TextUtils.isEmpty(actionUsername)) {
			url = sendUrl;
		} else {
			String newUrl = sendUrl;
			if (newUrl.contains("?")) {
				newUrl += "&";
			} else {
				newUrl += "?";
			}
			newUrl += "toName=" + URLEncoder.encode(actionUsername);
			url = newUrl;
		}
		
		if (content.length() > MAX_CONTENT_LENGTH) {
			ToastHelper.showToast(R.string.comment_content_max_hint, 17,0);
			hideWaiting();
	    	findViewById(R.id.editText_content).setEnabled(true);
			return;
		}
		
		// Parameters come from actionUrl, not url, so the lookup sees the original query without
		// the added toName.
		final HashMap<String, String> param = NetWriter.splitParameters(actionUrl);
		replyItem.commentID = param.get("commentid");
		// An empty user name is stored when no session user exists.
		replyItem.userName = (SessionManager.getUserInfo() != null ? SessionManager.getUserInfo().getUserName() : "");
		replyItem.content = content;
		replyItem.toName = actionUsername;
		replyItem.replyHref = "ndaction:readuserdo(" + url + ",12)";
		portalForm.dataItemList = new ArrayList<>();
		portalForm.dataItemList.add(replyItem);
		
		// If encoding throws, buffer stays null and the request is still sent with a null body.
		byte[] buffer = null;
		
        try {
            buffer = FormEncoder.encode(
            			new FormEncoder.Field("content", URLEncoder.encode(content))
            		);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	//统计用户评论
    	AnalyticsManager.getInstance().onEvent(this, "do_comment", null);
    	
        // Analytics is recorded before the request, so it counts attempts that got past the
        // checks.
        String requestUrl = UrlHelper.buildUrl(url);
		
        DataPuller helper = new DataPuller();
        helper.pullData(RequestType.ACT, 7001, requestUrl,
        		Response_7001.class, null, null, new PullListener<Response_7001>() {

            @Override
            public void onPulled(int requestType, Response_7001 response, PullOptions options) {
				// Only resultState 10000 with actionNewStatus 1 counts as success; 10000 with
				// another status reports response.message, and other states report
				// response.errMsg.
				switch (response.resultState) {
		
					case 10000:
						if (response.actionNewStatus == 1) {
							resultHandler.sendEmptyMessage(0);
							
							// The same Bundle is posted twice: first under REPLY_CALLBACK, then,
							// after formList is set and "command_id" is added, under the comment
							// id itself.
							Bundle bundle = new Bundle();
							bundle.putSerializable("action_data", response);
							EventNotifier.getInstance().post(REPLY_CALLBACK, bundle);
							
							response.formList = new ArrayList<PortalForm>();
							response.formList.add(portalForm);
							
							bundle.putString("command_id", param.get("commentid"));
							EventNotifier.getInstance().post(param.get("commentid"), bundle);
							
						}else{
							Message message = resultHandler.obtainMessage(MSG_REPLY_FAILED, response.message);
							resultHandler.sendMessage(message);							
						}
						break;
						
			        // 10003 opens login and only has resultHandler hide the waiting indicator.
			        case 10003: {
		            	resultHandler.sendEmptyMessage(response.resultState);
		            	Intent intent = new Intent(ReplyCommentActivity.this, UserLoginActivity.class);
		            	startActivity(intent);
			        	break;
		            }
			        
					default:
						Message message = resultHandler.obtainMessage(MSG_REPLY_FAILED, response.errMsg);
						resultHandler.sendMessage(message);
				}

            }

            @Override
            public void onError(int requestType, int resultCode, PullOptions options) {
            	// A transport error carries no reason, so the generic failure toast is shown.
            	resultHandler.sendEmptyMessage(MSG_REPLY_FAILED);
            }

            @Override
            public void onException(int requestType, int resultCode, PullOptions options, Throwable exception) {
            	PullListenerDefaults.onException(this, requestType, resultCode, options, exception);
            }
        }, buffer);
        
    	// Runs as soon as pullData returns, not when the response arrives.
    	findViewById(R.id.editText_content).setEnabled(true);
	}
	

	@Override
	public boolean isNeedExcuteFlingExit() {
		boolean isEmpty = TextHelper.isEmpty(((EditText)findViewById(R.id.editText_content)).getText().toString());
		if (!isEmpty) {
			showDialog(DIALOG_BACK_CONFIRM);
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 处理实名相关的返回
		RealNameHelper.handleActivityResult(this,requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);
		// Verification starts before the layout is filled, and initView still runs; success does
		// nothing more, and cancel closes the screen.
		if (!RealNameHelper.isVerified()) {
			RealNameHelper.verify(this, new RealNameHelper.Callback() {
				@Override
				public void onRealNameVerified() {
				}

				@Override
				public void onCancel() {
					finish();// 取消验证，退出该页面
				}
			});
		}
		initData();
		initView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// doButton2 discards the draft and finishes after hiding the keyboard; doButton1 adds
		// nothing, so any dismissal on that button is up to ConfirmDialog.
		final ConfirmDialog dialog = new ConfirmDialog(this, R.string.hite_humoral, R.string.reply_content_back, R.string.cancel, R.string.common_btn_confirm);
		dialog.setButtonListener(new ConfirmDialog.ButtonListener() {
			
			@Override
			public void doButton2() {
				dialog.dismiss();
				UiUtils.hideSoftInput(mainView);
				finishHandler.sendEmptyMessageDelayed(MSG_FINISH, 200);
			}
			
			@Override
			public void doButton1() {
			}
		});
		
		return dialog;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending delayed messages so that a queued panel open, result or finish does not
		// run after destruction.
		if (smileyHandler != null) {
			smileyHandler.removeCallbacksAndMessages(null);
		}
		if (resultHandler != null) {
			resultHandler.removeCallbacksAndMessages(null);
		}
		if (finishHandler != null) {
			finishHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed through the same confirmation as the left bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
