/*
 * Coordinates payment UI state: it picks which configured pay methods to offer, resolves a channel
 * by id or by the one used last, maps prices and network errors to text, and reacts to server
 * responses. Channel data comes from AppConfigHolder's method group for the merchant id and is
 * filtered against PayAgentRegistry. The two dispatcher listeners route PayResponse, OrderResponse
 * and status codes to handleResponse, a toast or showNetError. handleResponse and showNetError
 * both use currentActivity, so it must be set before any response or error arrives. Success is
 * reported separately, through notifyPaySuccess, to whichever listener was set last.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.RemoteConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.frame.FrameConstants;
import com.ralmetix.android.lib.R;
import com.ralmetix.open.PayOpenCallback;
import com.ralmetix.protocol.base.MessageDispatcher;
import com.ralmetix.protocol.base.PayProtocolConfig;
import com.ralmetix.protocol.response.OrderResponse;
import com.ralmetix.protocol.response.PayResponse;
import com.ralmetix.util.AppConfigHolder;
import com.ralmetix.util.PayConfig;
import com.ralmetix.util.PayUtils;

import java.util.ArrayList;
import java.util.List;

public class PayManager {
    public static boolean waiting = false;
    /**
     * Read by handleResponse to decide whether the opened web page may be left with back; it is
     * ignored when the current activity is the VIP member page.
     */
    public static boolean needQuitOnBack = true;
    public static int dialogType = 0;
    /**
     * Passed as the title of the WebViewActivity opened for a response link.
     */
    public static String pageTitle = "";
    private static final String vipMemberActivityName = "com.tormelin.bookshelf.usergrade.VipMemberActivity";

    /**
     * 支付成功监听
     */
    private static PaySuccessListener successListener;
    /**
     * Shared by all response handling; handleResponse and showNetError call methods on it without
     * a null check.
     */
    public static Activity currentActivity = null;
    /**
     * A successful PayResponse goes to handleResponse, while a failed one or any OrderResponse
     * only shows its message. Any other message is cast to Integer and shown as a network error,
     * so it must be a non-null status code.
     */
    private static MessageDispatcher.NotifyListener responseListener = new MessageDispatcher.NotifyListener() {

        @Override
        public void handle(Object msg) {
            if (msg instanceof PayResponse) {
                PayResponse response = (PayResponse) msg;

                if (true == response.success) {
                    handleResponse(response);
                } else {
                    ToastUtil.showToast(response.message);
                }

                return;
            } else if (msg instanceof OrderResponse) {
                OrderResponse response = (OrderResponse) msg;
                ToastUtil.showToast(response.message);
                return;
            } else {
                showNetError((Integer) msg);
            }
        }
    };

    /**
     * Routes messages the same way as responseListener, except that null is ignored and anything
     * that is neither a response nor an Integer is dropped without a toast.
     */
    private static MessageDispatcher.ActionListener errorListener = new MessageDispatcher.ActionListener() {
        @Override
        public void handle(Object msg) {
            if (null == msg) {
                return;
            }
            if (msg instanceof PayResponse) {
                PayResponse response = (PayResponse) msg;
                if (true == response.success) {
                    handleResponse(response);
                } else {
                    ToastUtil.showToast(response.message);
                }

                return;
            } else if (msg instanceof OrderResponse) {
                OrderResponse response = (OrderResponse) msg;
                ToastUtil.showToast(response.message);
                return;
            } else if (msg instanceof Integer) {
                showNetError((int) msg);
            }
        }
    };

    public static void clearListener() {
        successListener = null;
    }

    /**
     * The list is cleared first, so the caller gets it empty when the group or its method list is
     * missing. A method is kept when the coin rule applies or when the registry has a pay activity
     * for its minVersion. A 999 method that fails the coin condition still goes through that
     * registry check.
     */
    public static void fillAvailableChannels(List<PayConfig.PayMethodInfo> list) {
        list.clear();
        PayConfig.PayMethodGroup methodGroup = AppConfigHolder.getInstance().getMethodGroup(PayProtocolConfig.MERCHANT_ID);
        if (methodGroup == null || methodGroup.methods == null) {
            return;
        }
        ArrayList<PayConfig.PayMethodInfo> methods = methodGroup.methods;
        // 金币兑换渠道只在有手机号且渠道列表包含 999 时可用
        boolean hasCoin = !TextUtils.isEmpty(PayOrderManager.getInstance().payRequest.phone) && hasCoinChannel(PayOrderManager.getInstance().payRequest.channelIds);

        for(int i = 0; i < methods.size(); ++i){
            PayConfig.PayMethodInfo method = methods.get(i);
            if (hasCoin && method.minVersion == 999) {
                list.add(method);
            } else {
                if (PayAgentRegistry.findPayActivity(FrameConstants.appContext, method.minVersion) != null) {
                    list.add(method);
                }
            }
        }
    }

    /**
     * Linear search by minVersion that returns the first match, or null when nothing matches or no
     * channels load.
     */
    private static PayConfig.PayMethodInfo findChannel(int id){
        List<PayConfig.PayMethodInfo> list = loadChannels();
        if (list != null)
        {
            for(int i = 0; i < list.size(); ++i){
                if(id == list.get(i).minVersion){
                    return list.get(i);
                }
            }
        }
        return null;
    }
    /**
     * An id of 0 skips the lookup. With defaultIfMiddle set, a miss falls back to the method whose
     * title equals the saved "lastpayid" preference, ignoring case, and otherwise to the first
     * method. For example, if id 14 is not found and the preference matches the third title, the
     * third method is returned. Without the flag a miss returns null, and an empty or missing list
     * returns null either way.
     */
    public static PayConfig.PayMethodInfo getChannel(int id, boolean defaultIfMiddle){
        PayConfig.PayMethodInfo ci = null;
        if(id != 0){
            ci = findChannel(id);
        }

        if(ci == null && defaultIfMiddle)
        {
            List<PayConfig.PayMethodInfo> list = loadChannels();
            if (list == null || list.size() == 0 )
            {
                return null;
            }
            String str = PayUtils.getPreference("lastpayid");

            if(!StringUtil.isEmpty(str)){
                for(int i = 0; i < list.size(); ++i){
                    if(str.equalsIgnoreCase(list.get(i).title)){
                        ci = list.get(i);
                        break;
                    }
                }
            }

            if(ci == null){
                ci = list.get(0);
            }

        }
        return ci;
    }

    /**
     * Reloads the config once if the group or its methods are missing, then reads it again; the
     * result can still be null.
     */
    private static List<PayConfig.PayMethodInfo> loadChannels(){
        PayConfig.PayMethodGroup methodGroup = AppConfigHolder.getInstance().getMethodGroup(PayProtocolConfig.MERCHANT_ID);
        if (methodGroup == null || methodGroup.methods == null) {
            AppConfigHolder.getInstance().reload();
        }

        PayConfig.PayMethodGroup group = AppConfigHolder.getInstance().getMethodGroup(PayProtocolConfig.MERCHANT_ID);
        if (group == null) {
            return null;
        }

        return group.methods;
    }

    /**
     * For method 3, takes the first product whose quantity is 4 when neither listed app is
     * installed, or whose quantity is not 4 when one is, and returns null if none fits. Any other
     * method takes the first product, so its product list must not be empty.
     */
    @Nullable
    private static PayConfig.ProductInfo pickPayMethod(Context context, PayConfig.PayMethodInfo methodInfo) {
        PayConfig.ProductInfo selectedMethod;
        // 支付宝：按是否安装支付宝客户端选择对应的产品
        if (3 == methodInfo.minVersion) {
            boolean hasApp = PayUtils.isAppInstalled(context, "com.alipay.android.app")
                    || PayUtils.isAppInstalled(context, "com.eg.android.AlipayGphone");
            selectedMethod = null;
            for (PayConfig.ProductInfo info : methodInfo.products) {
                if (hasApp ? info.quantity != 4 : info.quantity == 4) {
                    selectedMethod = info;
                    break;
                }
            }
        } else {
            selectedMethod = methodInfo.products.get(0);
        }

        if (selectedMethod == null) {
            return null;
        }

        return selectedMethod;
    }



    /**
     * A payParams entry whose extraData equals money wins and yields its payType as text, but only
     * when that payType is positive. Otherwise cards are matched by id, either as text or against
     * money truncated to an int: "30.5" gives 30 and matches a card with id 30. Unparseable money
     * leaves the int at 0. money must not be null once a comparison is reached, and an empty
     * string is returned when nothing matches.
     */
    public static String getPriceText(List<PayConfig.ChannelInfo> cards, List<PayProtocolConfig.PayParams> payParams, String money) {

        if (payParams != null && payParams.size() > 0) {
            for (PayProtocolConfig.PayParams params : payParams) {
                if (money.equals(params.extraData)) {
                    int payType = params.payType;
                    if (payType > 0) {
                        return String.valueOf(payType);
                    }
                }
            }
        }

        if (cards == null)
            return "";
        int iMoney = 0;
        try {
            iMoney = Float.valueOf(money).intValue();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        for (PayConfig.ChannelInfo card : cards) {
            if (money.equals("" + card.id)) {
                return card.description;
            } else if (iMoney == card.id) {
                return card.description;
            }
        }
        return "";
    }

    public static boolean isSupported(Context context, PayConfig.PayMethodInfo method) {
        return PayAgentRegistry.isChannelSupported(context, method);
    }

    /**
     * A null list counts as having no coin channel.
     */
    private static boolean hasCoinChannel(ArrayList<Integer> channels) {
        if (channels != null) {
            for (int channel : channels) {
                if (channel == 999)
                    return true;
            }
        }

        return false;
    }

    public static void notifyPaySuccess() {
        if (RemoteConfig.getInstance().isDebug())
            FileLogger.appendLog("==================notifyPaySuccess=====sListener=" + successListener);
        // Reading the field once into a local keeps the null check and the call on the same
        // listener, even if the field changes in between.
        PaySuccessListener listener = successListener;
        if (listener != null)
            listener.onSuccess();
    }

    private static void handleResponse(PayResponse response) {
        // The VIP member page always gets false; for any other activity, needQuitOnBack decides.
        boolean canBack = true;
        if (true == currentActivity.getClass().getName().equalsIgnoreCase(vipMemberActivityName)) {
            canBack = false;
        } else if (true == needQuitOnBack) {
            canBack = true;
        } else {
            canBack = false;
        }

        if (false == TextUtils.equals(response.linkUrl, "")) {
            // linkurl不为空，需要进入webview
            Intent intent = new Intent(currentActivity, WebViewActivity.class);
            intent.putExtra("title", pageTitle);
            intent.putExtra("url", response.linkUrl);
            intent.putExtra("needQuitOrNot", canBack);
            intent.putExtra("hideWaitCursor", true);

            // Request code 1000 makes the result come back to currentActivity's onActivityResult.
            currentActivity.startActivityForResult(intent, 1000);
        } else if ( true == TextUtils.equals(response.resultData, "")
                && (5 != response.actionType || TextUtils.isEmpty(response.actionData))
                && (9 != response.actionType || TextUtils.isEmpty(response.actionData))
                ) {
            // This branch runs only when there is no link, resultData is empty, and neither action
            // type 5 nor 9 carries actionData; for instance, type 5 with non-empty actionData
            // shows nothing. The built-in success string is used when successMessage is empty.
            if (TextUtils.isEmpty(response.successMessage)) {
                ToastUtil.showToastRes(R.string.ipay_pay_success);
            } else {
                ToastUtil.showToast(response.successMessage);
            }

        }
    }

    public static void setSuccessListener(PaySuccessListener sl) {
        successListener = sl;
    }

    /**
     * Unknown status codes, positive ones included, keep the generic connection-failed text, and
     * -6 and -7 share the read-error text. The message is shown as a toast and also passed to
     * PayOpenCallback with result -1.
     */
    public static void showNetError(int status) {
        int idStr = R.string.ipay_connect_to_server_failed;

        switch(status){// 网络相关错误
            case -100:
                idStr = R.string.ipay_net_internal_error;
                break;
            case -7:
                idStr = R.string.ipay_net_read_error;
                break;
            case -6:
                idStr = R.string.ipay_net_read_error;
                break;
            case -4:
                idStr = R.string.ipay_net_file_error;
                break;
            case -3:
                idStr = R.string.ipay_net_memory_error;
                break;
            case -2:
                idStr = R.string.ipay_net_param_error;
                break;
            default:
                break;
        }

        String msg = currentActivity.getString(idStr);
        ToastUtil.showToast(msg);
        PayOpenCallback.notifyResult(-1, msg);
    }

    /**
     * Implemented by whoever calls setSuccessListener; in this code it is called only from
     * notifyPaySuccess.
     */
    public interface PaySuccessListener {
        void onSuccess();
    }

}
