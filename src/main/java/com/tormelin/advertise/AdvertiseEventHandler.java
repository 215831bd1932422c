/*
 * Implements AdvertiseEventListener by logging lifecycle events, toasting error and server
 * messages, and forwarding outcomes to an optional AdvertiseResultCallback. onAdLoaded reports
 * onComplete, and onAdError reports onFailed then onComplete. onAdSkipped reports onAdClosing only
 * for the closeable callback variant. onAdmobRequest sends the id to the server with request code
 * 1025 and calls onSuccess on a successful reply. With the no-argument constructor the callback is
 * null, so only logging and toasts happen.
 */
package com.tormelin.advertise;

import android.text.TextUtils;

import com.tormelin.BuildConfig;
import com.tormelin.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * 广告回调处理
 */
public class AdvertiseEventHandler implements AdvertiseEventListener {

    /**
     * onComplete is called after both a load and a failure, so work common to both outcomes
     * belongs there.
     */
    public interface AdvertiseResultCallback{
        void onSuccess();//admob成功回调
        void onComplete();//广告加载完成
        void onFailed();//广告加载失败
    }

    /*可关闭的广告*/
    public interface AdvertiseCloseableResultCallback extends AdvertiseResultCallback{
        void onAdClosing();
    }

    private AdvertiseResultCallback callback;

    public AdvertiseEventHandler(AdvertiseResultCallback callback){
        this.callback = callback;
    }

    public AdvertiseEventHandler() {
    }

    @Override
    public void onAdStarted() {
        if (BuildConfig.DEBUG) {
            LogUtil.d("===========================onAdStarted");
        }
    }

    @Override
    public void onAdOpened() {
        if (BuildConfig.DEBUG) {
            LogUtil.d("===========================onAdOpened");
        }
    }

    @Override
    public void onAdmobRequest(String admobID, String errMsg, int adType) {
        // A null or empty id sends nothing and reaches no callback.
        if(TextUtils.isEmpty(admobID)){
            return;
        }
        NetWriter nw = new NetWriter();
        nw.append("AdmobID", admobID);
        String url = nw.url(1025);
        DataRequestManager dataRequestManager = new DataRequestManager();
        dataRequestManager.loadAsyncWithCache(RefreshType.ACT, 1025, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.BaseResponse response, LoadOptions options) {
                // The reply's errMsg is toasted whatever resultState is, while onSuccess needs
                // both success and a callback; onError takes no action, so a failed request
                // reaches no callback.
                ToastUtil.showToast(response.errMsg);
                if (response.resultState == BaseNdData.RESULT_SUCCSSED && callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onException(int requestCode, int errorType, LoadOptions requestOptions, Throwable e) {
                DataListenerHelper.dispatchException(this, requestCode, errorType, requestOptions, e);
            }

            @Override
            public void onError(int requestCode, int errorType, LoadOptions requestOptions) {

            }
        }, true);
    }


    @Override
    public void onAdSkipped() {
        // instanceof is false for null, so a missing callback is skipped here without a separate
        // check.
        if(callback instanceof AdvertiseCloseableResultCallback){
            ((AdvertiseCloseableResultCallback)callback).onAdClosing();
        }
    }

    @Override
    public void onAdError(int errorCode, String errorMessage) {
        // Both callbacks run on every error, onFailed first, then onComplete.
        if(callback!=null){
            callback.onFailed();
            callback.onComplete();
        }
        // Code 3 shows the no_ad_message text; every other code shows ad_loading_fail.
        if (errorCode == 3) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.no_ad_message));
        } else {
            ToastUtil.showToast(ResourceUtil.getString(R.string.ad_loading_fail));
        }
        LogUtil.d("================errorCode=" + errorCode);
    }

    @Override
    public void onAdLoaded() {
        if (BuildConfig.DEBUG) {
            LogUtil.d("===========================加载完成");
        }
        if(callback!=null){
            callback.onComplete();
        }
    }

    @Override
    public void onAdClosed() {
        LogUtil.d("================onAdClosed=" );
    }
}
