/*
 * Exposes a method callable from a web page's JavaScript that passes the page's order string to a
 * payment helper bound to the held activity. A successful result is forwarded to the activity when
 * it is a ShowInfoBrowserActivity. If the helper reports it could not start, a toast says the
 * payment app is not installed. release drops the activity reference.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.ralmetix.web.AliPayHelper;
import com.ralmetix.web.AliPayUtils;

// js和java互调的接口类
@SuppressLint("DefaultLocale")
public class HzinsWebviewAndJsMutual {
	Activity mActivity;
	
	private String payInfo = "";
	
	private static String TRADE_STATUS = "9000";
	
	private static String TRADE_STATUS_CONFIRMING = "8000";
	
	public HzinsWebviewAndJsMutual(Activity context) {
		mActivity = context;
	}
	@JavascriptInterface
	public void aliPay(String userInfo) {
//		注意使用JavascriptInterface的话，一定要在方法顶上加@JavascriptInterface，否则就无法监听js方法的执行
		if (!AliPayUtils.pay(mActivity,userInfo, new AliPayHelper.AliPayCallback() {
			@Override
			public void onResult(AliPayHelper.AliPayResult aliPayResult) {
				// Only successful results reach the activity; failures produce no callback or
				// message here.
				if(aliPayResult.success)
				{
					if(mActivity instanceof ShowInfoBrowserActivity){
						((ShowInfoBrowserActivity)mActivity).onPayResult(aliPayResult.result);
					}
				}
			}
		})) {
			ToastUtil.showToastRes(R.string.ipay_alipay_not_installed);
		}
	}
	
	public void release()
	{
		// After this, a later aliPay call would pass a null activity to the helper.
		mActivity=null;
	}

}
