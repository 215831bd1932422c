/*
 * Shows a VIP purchase dialog for the "showvippayview" action. It shows a waiting indicator,
 * fetches operator 10301 data with action 12, and on success opens the dialog at the requested
 * selectIndex. When the user picks an option, RequestPayNdAction.buildRechargeUrlFull turns the
 * choice into a rechargecoin action URL. That URL is executed on the activity, so payment
 * continues in that action. BaseActivity features are used only when the activity is one.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.BaseActivity;
import com.tormelin.changxiang.VipDialog;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class ShowVipViewNdAction extends NdActionBase {

    @Override
    protected int onDispatchWithView(WebView view, NdActionUrl pageParams, NdActionHandler handler) {
        Activity activity = getActivity();

        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showWaiting(0);
        }

        // A missing or non-numeric selectIndex falls back to 0 after the stack trace is printed.
        int index = 0;
        try {
            index = Integer.valueOf(pageParams.getParam("selectIndex"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        final int selectIndex = index;

        DataRequestManager requestManager = new DataRequestManager();

        NetWriter netWriter = new NetWriter();
        netWriter.append("action", 12);
        String url = netWriter.url(10301);

        requestManager.loadAsyncWithCache(RefreshType.ACT, 10301, url, ProtocolData.Response_10301.class, null, null, new DataListener<ProtocolData.Response_10301>() {
            @Override
            public void onPulled(int operatorType, ProtocolData.Response_10301 response, LoadOptions options) {
                // The waiting indicator is hidden in both callbacks, so it does not stay up once
                // the request finishes.
                if(activity instanceof BaseActivity){
                    ((BaseActivity) activity).hideWaiting();
                }

                // Only a success result opens the dialog; any other result shows the server's
                // errMsg.
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    showVipDialog(activity, response, selectIndex, pageParams);
                } else {
                    if(activity instanceof BaseActivity){
                        ((BaseActivity) activity).showMessage(response.errMsg);
                    }
                }
            }

            // On failure the indicator is hidden and the error for the status code is shown.
            @Override
            public void onError(int operatorType, int status,LoadOptions loadOptions ){
                if(activity instanceof BaseActivity){
                    ((BaseActivity) activity).hideWaiting();
                    ((BaseActivity) activity).showErrorMessage(status);
                }
            }
        }, true);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl pageParams, NdActionHandler handler, boolean accessible) {
        return onDispatchWithView(null, pageParams, handler);
    }

    @Override
    public String getHandlerName() {
        return "showvippayview";
    }

    /**
     * Any exception while building or showing the dialog is caught, leaving no dialog and no
     * message.
     */
    private void showVipDialog(final Activity activity, final ProtocolData.Response_10301 response, int selectIndex, NdActionUrl url){

        try {
            VipDialog dialog = new VipDialog(activity, response, selectIndex);
            dialog.setTrackPosition(NdActionBase.getTrackPosition(url));
            dialog.setListener(new VipDialog.PayListener() {
                @Override
                public void onPay(int code, String shopItemId, String itemId, int money, String oldItemId, String oldToken, int upgradeMode) {
                    // Pay id 0 and an empty coupon are passed, and the response's paySource is
                    // forwarded so the pay action can read it back from the URL.
                    String pay = RequestPayNdAction.buildRechargeUrlFull(code, money, shopItemId, 0, itemId, "", oldItemId, oldToken, upgradeMode, response.paySource);
                    // Only a BaseActivity can execute the URL; with any other activity the choice
                    // is not acted on.
                    if(activity instanceof BaseActivity){
                        ((BaseActivity)activity).executeNdAction(pay);
                    }
                }

                @Override
                public void onClose() {
                    // Closing sets the activity result to OK without finishing the activity.
                    activity.setResult(Activity.RESULT_OK);
                }
            });

            dialog.show();
        }catch (Throwable e){

        }
    }
}
