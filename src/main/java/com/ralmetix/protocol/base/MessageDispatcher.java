/*
 * Android Handler that routes each Message by its what code to one registered listener, passing
 * msg.obj through unchanged. Callers set listeners with the setters, then send messages.
 * handleMessage runs on the Looper's thread and calls the matching listener if one is set;
 * otherwise the message is dropped. Codes come from PayConfig. Several codes share a listener, the
 * action code reaches two listeners in turn, and any code without a case goes to the error
 * listener.
 */
package com.ralmetix.protocol.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageDispatcher extends Handler {
	
	/**
	 * Binds to the Looper of the constructing thread. Handler throws if that thread has none, so
	 * create this on a thread with a prepared Looper.
	 */
	public MessageDispatcher() {
		super();
	}

	/**
	 * Handler gives the callback the message first; if the callback returns true, the routing in
	 * handleMessage is skipped.
	 */
	public MessageDispatcher(Looper looper, Callback callback) {
		super(looper, callback);
	}

	/**
	 * Delivers on the given Looper's thread, so the listeners run there.
	 */
	public MessageDispatcher(Looper looper) {
		super(looper);
	}
	
	/**
	 * Every listener type has the same single method taking the raw message object. The separate
	 * types keep each setter tied to its own slot.
	 */
	public static interface ActionListener{
		public void handle(Object o);
	}
	
	public static interface ConfigListener{
		public void handle(Object o);
	}
	
	public static interface CancelListener{
		public void handle(Object o);
	}
	
	public static interface SyncListener{
		public void handle(Object o);
	}
	
	public static interface BindListener{
		public void handle(Object o);
	}
	
	public static interface ExitListener{
		public void handle(Object o);
	}
	
	
	public static interface OrderListener{
		public void handle(Object o);
	}
	
	public static interface QueryListener{
		public void handle(Object o);
	}
	
	public static interface SettingsListener{
		public void handle(Object o);
	}
	
	
	public static interface ConfirmListener{
		public void handle(Object o);
	}
	
	public static interface PaymentListener{
		public void handle(Object o);
	}
	
	public static interface InitListener{
		public void handle(Object o);
	}
	
	public static interface RegistryListener{
		public void handle(Object o);
	}
	
	public static interface LoginListener{
		public void handle(Object o);
	}
	
	public static interface RechargeListener{
		public void handle(Object o);
	}

	public static interface ProcessListener{
		public void handle(Object o);
	}
	
	public static interface PayConfigListener{
		public void handle(Object o);
	}

	public static interface ResponseListener{
		public void handle(Object o);
	}
	
	public static interface RequestListener{
		public void handle(Object o);
	}
	
	public static interface ResultListener{
		public void handle(Object o);
	}
	
	public static interface ErrorListener{
		public void handle(Object o);
	}
	
	public static interface NotifyListener{
		public void handle(Object o);
	}
	
	public static interface ByteListener{
		public void handle(Object o);
	}
	
	public static interface ParamsListener{
		public void handle(Object o);
	}
	
	/**
	 * Each kind holds at most one listener. Calling a setter again replaces the earlier listener,
	 * and a null slot makes matching messages do nothing.
	 */
	private RegistryListener registryListener;
	private RechargeListener rechargeListener;
	private OrderListener orderListener;
	private ConfirmListener confirmListener;
	private PaymentListener paymentListener;
	private ResultListener resultListener;
	private ConfigListener configListener;
	private QueryListener queryListener;
	private RequestListener requestListener;
	private SettingsListener settingsListener;
	private BindListener bindListener;
	private ExitListener exitListener;
	private CancelListener cancelListener;
	private SyncListener syncListener;
	private PayConfigListener payConfigListener;
	private ResponseListener responseListener;
	private ErrorListener errorListener;
	private ProcessListener processListener;
	private NotifyListener notifyListener;
	private LoginListener loginListener;
	private ByteListener byteListener;
	private ParamsListener paramsListener;
	/**
	 * The primary and secondary action listeners both receive MSG_NOTIFY_ACTION, the primary
	 * first.
	 */
	private ActionListener actionListener;
	private ActionListener secondaryActionListener;
	
	
	/**
	 * The setters only store the reference; passing null stops delivery for that kind.
	 */
	public void setActionListener(ActionListener actionListener){
		this.actionListener = actionListener;
	}

	public void setSecondaryActionListener(ActionListener actionListener){
		this.secondaryActionListener = actionListener;
	}
	public void setConfigListener(ConfigListener configListener){
		this.configListener = configListener;
	}
	
	
	public void setOrderListener(OrderListener orderListener){
		this.orderListener = orderListener;
	}
	
	public void setConfirmListener(ConfirmListener confirmListener){
		this.confirmListener = confirmListener;
	}
	
	public void setPaymentListener(PaymentListener paymentListener){
		this.paymentListener = paymentListener;
	}
	
	
	public void setQueryListener(QueryListener queryListener){
		this.queryListener = queryListener;
	}
	
	public void setRequestListener(RequestListener requestListener){
		this.requestListener = requestListener;
	}
	
	public void setSettingsListener(SettingsListener settingsListener){
		this.settingsListener = settingsListener;
	}
	
	public void setResultListener(ResultListener resultListener){
		this.resultListener = resultListener;
	}
	
	public void setByteListener(ByteListener byteListener){
		this.byteListener = byteListener;
	}
	
	public void setPayConfigListener(PayConfigListener payConfigListener){
		this.payConfigListener = payConfigListener;
	}
	
	public void setParamsListener(ParamsListener paramsListener){
		this.paramsListener = paramsListener;
	}
	
	public void setInitListener(InitListener initListener){
		this.initListener = initListener;
	}
	
	public void setProcessListener(ProcessListener listener){
		this.processListener = listener;
	}
	
	public void setRegistryListener(RegistryListener listener){
		this.registryListener = listener;
	}
	
	public void setResponseListener(ResponseListener responseListener){
		this.responseListener = responseListener;
	}
	
	public void setRechargeListener(RechargeListener rechargeListener){
		this.rechargeListener = rechargeListener;
	}
	
	public void setBindListener(BindListener bindListener){
		this.bindListener = bindListener;
	}
	
	public void setErrorListener(ErrorListener errorListener){
		this.errorListener = errorListener;
	}
	
	public void setExitListener(ExitListener exitListener){
		this.exitListener = exitListener;
	}
	
	public void setCancelListener(CancelListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	public void setSyncListener(SyncListener syncListener){
		this.syncListener = syncListener;
	}
	
	public void setNotifyListener(NotifyListener notifyListener){
		this.notifyListener = notifyListener;
	}
	
	public void setLoginListener(LoginListener loginListener){
		this.loginListener = loginListener;
	}
	
	/**
	 * Declared below the setters but used like the other slots: setInitListener fills it and
	 * MSG_RESPONSE_KIT reads it.
	 */
	private InitListener initListener;
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Example: a message whose what is 9999 reaches the byte listener.
		case PayConfig.MSG_RESPONSE_GATE:{
			
			if(byteListener != null){
				byteListener.handle(msg.obj);
			}
			break;
		}
		// 9998 goes to the request listener.
		case PayConfig.MSG_RESPONSE_BASE:{
			if(requestListener != null){
				requestListener.handle(msg.obj);
			}
		    break;
		}
		// 10000 goes to the init listener.
		case PayConfig.MSG_RESPONSE_KIT:{
			if(initListener != null){
				initListener.handle(msg.obj);
			}
			break;
		}
		// Error notifications share the response listener with MSG_NOTIFY_RETRY. The listener is
		// not given what, so it can tell the two apart only by the object itself.
		case PayConfig.MSG_NOTIFY_ERROR:{
			if(responseListener != null){
				responseListener.handle(msg.obj);
			}
			break;
		}
		// These four notify codes all reach one payConfig listener, which again sees only msg.obj.
		case PayConfig.MSG_NOTIFY_CLOSE:
		case PayConfig.MSG_NOTIFY_DONE:
		case PayConfig.MSG_NOTIFY_LOAD:
		case PayConfig.MSG_NOTIFY_OPEN:{
			if(payConfigListener != null){
				payConfigListener.handle(msg.obj);
			}
			break;
		}
		// MSG_SDK_INIT, which is 1017, goes to the params listener.
		case PayConfig.MSG_SDK_INIT:{
			if(paramsListener != null){
				paramsListener.handle(msg.obj);
			}
			break;
		}
		// Both listeners run, primary then secondary. If the primary throws, the secondary is not
		// reached.
		case PayConfig.MSG_NOTIFY_ACTION:{
			if(actionListener != null){
				actionListener.handle(msg.obj);
			}
			if(secondaryActionListener != null){
				secondaryActionListener.handle(msg.obj);
			}
			break;
		}
		// MSG_RESULT_ROOT is 11000, outside the 110000 series, and goes to the recharge listener.
		case PayConfig.MSG_RESULT_ROOT:{
			if(rechargeListener != null){
				rechargeListener.handle(msg.obj);
			}
			break;
		}
		// Verify results go to the result listener.
		case PayConfig.MSG_RESULT_VERIFY:{
			if(resultListener != null){
				resultListener.handle(msg.obj);
			}
			break;
		}
		// Order results go to the payment listener.
		case PayConfig.MSG_RESULT_ORDER:{
			if(paymentListener != null){
				paymentListener.handle(msg.obj);
			}
			break;
		}
		// MSG_CALLBACK_ONE, which is 120017, goes to the exit listener.
		case PayConfig.MSG_CALLBACK_ONE:{
			if(exitListener != null){
				exitListener.handle(msg.obj);
			}

			break;
		}

		// Confirm results go to the query listener.
		case PayConfig.MSG_RESULT_CONFIRM:{
			if(queryListener != null){
				queryListener.handle(msg.obj);
			}
			break;
		}
		
		// Refund results go to the config listener.
		case PayConfig.MSG_RESULT_REFUND:{
			if(configListener != null){
				configListener.handle(msg.obj);
			}
			break;
		}
		
		case PayConfig.MSG_RESULT_CANCEL:{
			if(cancelListener != null){
				cancelListener.handle(msg.obj);
			}
			break;
		}
		// Bind results go to the sync listener.
		case PayConfig.MSG_RESULT_BIND:{
			if(syncListener != null){
				syncListener.handle(msg.obj);
			}
			break;
		}
		
		// Extra results go to the process listener.
		case PayConfig.MSG_RESULT_EXTRA:{
			if(processListener != null){
				processListener.handle(msg.obj);
			}
			break;
		}
		
		// Page results go to the order listener.
		case PayConfig.MSG_RESULT_PAGE:{
			if(orderListener != null){
				orderListener.handle(msg.obj);
			}
			break;
		}
		
		// Sync notifications go to the notify listener.
		case PayConfig.MSG_NOTIFY_SYNC:{
			if(notifyListener != null){
				notifyListener.handle(msg.obj);
			}
			break;
		}
		
		// Start notifications go to the login listener.
		case PayConfig.MSG_NOTIFY_START:{
			if(loginListener != null){
				loginListener.handle(msg.obj);
			}
			break;
		}
		
		// Submit results go to the confirm listener.
		case PayConfig.MSG_RESULT_SUBMIT:{
			if(confirmListener != null){
				confirmListener.handle(msg.obj);
			}
			break;
		}
		
		// Retry notifications reach the same response listener as error notifications.
		case PayConfig.MSG_NOTIFY_RETRY:{
			if(responseListener != null){
				responseListener.handle(msg.obj);
			}
			break;
		}
	    
		
		// 130002 goes to the settings listener.
		case PayConfig.MSG_EXTRA_TWO:{
			if(settingsListener != null){
				settingsListener.handle(msg.obj);
			}
			break;
		}
		
		// 130001 goes to the bind listener.
		case PayConfig.MSG_EXTRA_ONE:{
			if(bindListener != null){
				bindListener.handle(msg.obj);
			}
			break;
		}
		
		// Every code without a case lands here, including MSG_RESULT_QUERY, MSG_NOTIFY_SAVE,
		// MSG_NOTIFY_LOAD_ALL, MSG_NOTIFY_RESET, MSG_NOTIFY_FINISH and any value not defined in
		// PayConfig. The error listener may therefore receive objects of any type.
		default:{
			if(errorListener != null){
				errorListener.handle(msg.obj);
			}
			break;
		}

		}
	}

}
