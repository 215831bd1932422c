/*
 * Answers numbered pay actions through handleAction, which returns an int status. Most cases
 * return 0 on success and -1 for a null command or a wrong input type. -2 comes from a rejected
 * click, from failures of action 12001, and from 10002 and 1022 even after they run. Action 100101
 * returns the session's status code, and an unknown code gives -1001. The loading actions share
 * the DataRequestManager kept in PayCallbacks.INSTANCE, which is created on first need and
 * destroyed by 10002. Each one stores its listener there before the request, and the response
 * handler calls and then clears it. A new request therefore replaces any listener still waiting,
 * and the first response to arrive goes to whichever listener is stored at that moment.
 */
package com.tormelin.common.modelInterfaceImpl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.ralmetix.commonInterface.PayActionHandler;
import com.ralmetix.commonInterface.PayCommand;
import com.ralmetix.net.netengine.PayClient;
import com.ralmetix.protocol.base.OrderInfo;
import com.ralmetix.protocol.base.PayConfig;
import com.ralmetix.util.PayUtils;
import com.ralmetix.widget.ChargeListener;
import com.ralmetix.widget.TicketListener;
import com.ralmetix.widget.UserInfoListener;

import java.util.ArrayList;

public class PayModelImpl implements PayActionHandler {
    /**
     * Overwritten by the PayClient passed in actions 10003 and 10004.
     */
    private PayClient payClient = new PayClient();

    /**
     * Response handler for action 11001. On success it passes money and gift money to the stored
     * UserInfoListener and clears it. On error it reports false with zeros and clears it. A null
     * or unsuccessful pulled response leaves the listener stored.
     */
    private DataListener<ProtocolData.GetUserInfoResponse> userInfoCallback = new DataListener<ProtocolData.GetUserInfoResponse>() {

        @Override
        public void onPulled(int requestCode, ProtocolData.GetUserInfoResponse response, LoadOptions option) {
            if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
                PayCallbacks instance = PayCallbacks.INSTANCE;
                if (instance.userInfoListener != null) {
                    instance.userInfoListener.onUserInfoLoaded(true, response.money, response.giftMoney);
                }
                instance.userInfoListener = null;
            }
        }

        @Override
        public void onError(int requestCode, int action, LoadOptions option) {
            PayCallbacks instance = PayCallbacks.INSTANCE;
            if (instance.userInfoListener != null) {
                instance.userInfoListener.onUserInfoLoaded(false, 0, 0);
            }
            instance.userInfoListener = null;
        }


        @Override
        public void onException(int requestCode, int action, LoadOptions option, Throwable ex) {
            DataListenerHelper.dispatchException(this, requestCode, action, option, ex);
        }
    };

    @Override
    public int handleAction(int actionCode, PayCommand payCommand) {
        // Every case below assigns code before it breaks, so this starting value is not the one
        // returned.
        int code = -2;

        switch (actionCode) {
            case 10001: {
                // 10001 needs a View input. The check is keyed on the view's hashCode with a 1000
                // ms window: 0 when isClickAllowed is true, otherwise -2.
                if (payCommand == null || !(payCommand.input instanceof View)) {
                    code = -1;
                    break;
                }
                Object input = payCommand.input;
                if (AppUtil.isClickAllowed(((View) input).hashCode(), 1000)) {
                    code = 0;
                } else {
                    code = -2;
                }
                break;
            }
            // Tears down the shared requestor and forgets the waiting user-info listener, while
            // ticket and charge listeners stay set. The result is -2 even though the cleanup ran.
            case 10002: {
                PayCallbacks instance = PayCallbacks.INSTANCE;
                DataRequestManager requestor = instance.requestor;
                if (requestor != null) {
                    // destroy runs before the field is cleared, so the next loading action builds
                    // a fresh DataRequestManager.
                    requestor.destroy();
                    instance.requestor = null;
                }
                instance.userInfoListener = null;
                code = -2;
                break;
            }
            case 1023: {
                // Requires a non-null command whose input is an Activity; any other input makes
                // the cast throw.
                NdActionDispatcher.forActivity((Activity) payCommand.input).dispatch();
                code = 0;
                break;
            }
            case 100101: {
                UserSession session = SessionManager.getCurrentSession();
                if (session != null) {
                    // The session's status code becomes the action result; with no session the
                    // result is 0.
                    code = session.getStatusCode();
                } else {
                    code = 0;
                }
                break;
            }
            case 12001: {
                // When the is_stories_product flag is true, the action returns -2 without looking
                // at the command.
                if (!ResourceUtil.getBoolean(R.bool.is_stories_product)) {     //故事时代不支持
                    Activity activity = null;
                    Intent loginIntent = null;

                    if (payCommand == null) {
                        code = -2;
                        break;
                    }

                    Object input = payCommand.input;
                    if (input instanceof Activity) {
                        activity = (Activity) input;
                    }

                    Object extra = payCommand.extra;
                    if (extra instanceof Intent) {
                        loginIntent = (Intent) extra;
                    }

                    // Both an Activity input and an Intent extra are required; if either is
                    // missing the result is -2 rather than -1.
                    if (activity == null || loginIntent == null) {
                        code = -2;
                        break;
                    }

                    MoneyActivityGroup.start(activity, loginIntent);
                    code = 0;
                } else {
                    code = -2;
                }
                break;
            }
            case 10007: {
                if (payCommand == null) {
                    code = -1;
                    break;
                }
                // The answer travels through the command: the application context is written into
                // payCommand.extra for the caller to read after the call.
                payCommand.extra = ApplicationInit.appContext;
                code = 0;
                break;
            }
            case 1022: {
                // payCommand must be non-null here; String.valueOf turns a null input or extra
                // into the text "null", which is then sent as the PayInfo or couponId value.
                String saveValue = String.valueOf(payCommand.input);
                String elementCode = String.valueOf(payCommand.extra);

                {
                    NetWriter netWriter = new NetWriter();
                    netWriter.append("PayInfo", saveValue);
                    netWriter.append("couponId", elementCode);
                    String url = netWriter.url(1022);
                    PayCallbacks instance = PayCallbacks.INSTANCE;
                    if (instance.requestor == null) {
                        instance.requestor = new DataRequestManager();
                    }
                    // The 1022 request runs asynchronously and its response does not affect the
                    // returned code, which is -2.
                    instance.requestor.loadAsyncWithCache(RefreshType.ACT, 1022, url.toString(), ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                        @Override
                        public void onPulled(int requestCode, ProtocolData.BaseResponse data, LoadOptions extParam) {
                            int resultState = data.resultState;
                        }

                        @Override
                        public void onException(int requestCode, int action, LoadOptions option, Throwable ex) {
                            DataListenerHelper.dispatchException(this, requestCode, action, option, ex);
                        }

                        @Override
                        public void onError(int requestCode, int action, LoadOptions option) {
                        }
                    }, true);
                }
                code = -2;
                break;
            }
            case 10008: {
                if (payCommand == null) {
                    code = -1;
                    break;
                }
                try {
                    // Both the cast and the config lookup sit inside the try, so a non-Activity
                    // input is printed and the action still returns 0.
                    AppUtil.openRechargeSuccess((Activity) payCommand.input, PayUtils.getConfigValue("pay_num"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                code = 0;
                break;
            }
            case 11001: {
                if (payCommand == null) {
                    code = -1;
                    break;
                }

                Object data = payCommand.input;
                if (!(data instanceof UserInfoListener)) {
                    code = -1;
                    break;
                }

                PayCallbacks instance = PayCallbacks.INSTANCE;
                // Stored before the request so userInfoCallback can find it; a second 11001 made
                // before the response replaces the first listener.
                instance.userInfoListener = (UserInfoListener) data;
                if (instance.requestor == null) {
                    instance.requestor = new DataRequestManager();
                }

                DataRequestManager requestor = instance.requestor;
                int action = 1001;
                // The cache path is built the same way as in the guide's user-info request, but
                // here the URL gets no extra values because MetaDetailHelper receives null.
                String cacheKey = requestor.getCacheFilePath(RefreshType.QT, action,
                        null, null, ProtocolData.GetUserInfoResponse.class);

                String requestUrl = MetaDetailHelper.getUrl(action, null);
                instance.requestor.loadAsyncWithCache(RefreshType.QT, action,
                        requestUrl, ProtocolData.GetUserInfoResponse.class, null, cacheKey, userInfoCallback, true);
                code = 0;
                break;
            }
            case 11002: {
                if (payCommand == null) {
                    code = -1;
                    break;
                }

                Object data = payCommand.input;
                if (!(data instanceof TicketListener)) {
                    code = -1;
                    break;
                }

                PayCallbacks instance = PayCallbacks.INSTANCE;
                instance.ticketListener = (TicketListener) data;
                if (instance.requestor == null) {
                    instance.requestor = new DataRequestManager();
                }

                int protocalNo = 50037;
                String url = new NetWriter().url(protocalNo);
                // The handler turns each ticket item into an OrderInfo and delivers the list. On
                // an unsuccessful result or an error it delivers null. In both cases it then
                // clears ticketListener.
                instance.requestor.loadAsyncWithCache(RefreshType.ACT, 50027, url, ProtocolData.Response_50037.class, null, null, new DataListener<ProtocolData.Response_50037>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.Response_50037 data, LoadOptions extParam) {
                        // A listener that is already cleared, for example by an earlier response
                        // or another 11002, causes this response to be dropped.
                        if (PayCallbacks.INSTANCE.ticketListener == null) {
                            return;
                        }
                        if (data.resultState == BaseNdData.RESULT_SUCCSSED) {
                            // A success with an empty items array delivers an empty list, not
                            // null; null is reserved for failed results and errors.
                            ArrayList<OrderInfo> list = new ArrayList<>();
                            for (ProtocolData.Response_50037_TicketItem e : data.items) {
                                OrderInfo info = new OrderInfo();
                                info.time = e.iD;
                                info.title = e.money;
                                info.content = e.extText;
                                info.level = e.needCharge;
                                info.note = e.endTime;
                                list.add(info);
                            }
                            PayCallbacks.INSTANCE.ticketListener.onTicketsLoaded(list);
                        } else {
                            PayCallbacks.INSTANCE.ticketListener.onTicketsLoaded(null);
                        }
                        PayCallbacks.INSTANCE.ticketListener = null;
                    }

                    @Override
                    public void onError(int requestCode, int action, LoadOptions option) {
                        if (PayCallbacks.INSTANCE.ticketListener != null) {
                            PayCallbacks.INSTANCE.ticketListener.onTicketsLoaded(null);
                        }
                        PayCallbacks.INSTANCE.ticketListener = null;
                    }

                    @Override
                    public void onException(int requestCode, int action, LoadOptions option, Throwable ex) {
                        DataListenerHelper.dispatchException(this, requestCode, action, option, ex);
                    }
                }, true);
                code = 0;
                break;
            }
            case 11003: {
                if (payCommand == null) {
                    code = -1;
                    break;
                }

                Object data = payCommand.input;
                if (!(data instanceof ChargeListener)) {
                    code = -1;
                    break;
                }

                PayCallbacks instance = PayCallbacks.INSTANCE;
                instance.chargeListener = (ChargeListener) data;
                if (instance.requestor == null) {
                    instance.requestor = new DataRequestManager();
                }

                NetWriter urlWriter = new NetWriter();
                // The command's channelId is the only query value sent with protocol 3701.
                urlWriter.append("channelid", payCommand.channelId);

                String url = urlWriter.url(3701);

                // This handler works like the ticket one: each charge item becomes a ProductInfo
                // and the list is delivered, or null on a failed result or an error, and
                // chargeListener is then cleared.
                instance.requestor.loadAsyncWithCache(RefreshType.ACT, 3701, url, ProtocolData.Response_3701.class, null, null, new DataListener<ProtocolData.Response_3701>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.Response_3701 data, LoadOptions extParam) {
                        if (PayCallbacks.INSTANCE.chargeListener == null) {
                            return;
                        }
                        if (data.resultState == BaseNdData.RESULT_SUCCSSED) {
                            ArrayList<PayConfig.ProductInfo> list = new ArrayList<>();
                            // price fills productId, amount fills quantity, extStr fills
                            // description and tipStr fills title; an empty items array yields an
                            // empty list.
                            for (ProtocolData.ChargeItem_3701 e : data.items) {
                                PayConfig.ProductInfo info = new PayConfig.ProductInfo();
                                info.productId = e.price;
                                info.quantity = e.amount;
                                info.description = e.extStr;
                                info.title = e.tipStr;
                                list.add(info);
                            }
                            PayCallbacks.INSTANCE.chargeListener.onProductsLoaded(list);
                        } else {
                            PayCallbacks.INSTANCE.chargeListener.onProductsLoaded(null);
                        }
                        PayCallbacks.INSTANCE.chargeListener = null;
                    }

                    @Override
                    public void onError(int requestCode, int action, LoadOptions option) {
                        if (PayCallbacks.INSTANCE.chargeListener != null) {
                            PayCallbacks.INSTANCE.chargeListener.onProductsLoaded(null);
                        }
                        PayCallbacks.INSTANCE.chargeListener = null;
                    }

                    @Override
                    public void onException(int requestCode, int action, LoadOptions option, Throwable ex) {
                        DataListenerHelper.dispatchException(this, requestCode, action, option, ex);
                    }
                }, true);
                code = 0;
                break;
            }
            case 10004:
                // Both 10004 and 10003 take a PayClient input and keep it in the payClient field;
                // an input of another type makes the cast throw.
                if (payCommand == null || payCommand.input == null) {
                    code = -1;
                    break;
                }
                payClient = (PayClient) payCommand.input;
                // Reports the host with the primary URL, or with the fallback URL when the primary
                // is null or empty; for example, an empty primary and a non-empty fallback report
                // the fallback.
                AppUtil.reportUrlReplace(payClient.getHost(), payClient.getPrimaryUrl() != null && payClient.getPrimaryUrl().length() > 0 ? payClient.getPrimaryUrl() : payClient.getFallbackUrl());
                code = 0;
                break;
            case 10003:
                if (payCommand == null || payCommand.input == null) {
                    code = -1;
                    break;
                }
                payClient = (PayClient) payCommand.input;
                // The fallback URL, passed through AppUtil.mapUrlHost, becomes the base URL, and
                // the same client is handed back through payCommand.extra.
                payClient.setBaseUrl(AppUtil.mapUrlHost(payClient.getFallbackUrl()));
                payCommand.extra = payClient;
                code = 0;
                break;
            default:
                // An unknown action code returns -1001, which keeps it apart from the -1 used for
                // bad input.
                code = -1001;
        }
        return code;
    }


    /**
     * Copies each 3703 charge item into a PayParams field by field and passes the list to
     * chargeItemsListener. Nothing happens when no listener is stored, and the listener stays set
     * after delivery.
     */
    private void applyChargeItems(ProtocolData.Response_3703 data) {
        PayCallbacks instance = PayCallbacks.INSTANCE;

        if (instance.chargeItemsListener == null) {
            return;
        }

        ArrayList<PayConfig.PayParams> items = new ArrayList<PayConfig.PayParams>();
        // data.items is iterated directly, so it must be non-null.
        for (ProtocolData.ChargeItem_3703 item : data.items) {
            PayConfig.PayParams params = new PayConfig.PayParams();
            params.amount = item.id;
            params.orderId = item.title;
            params.productName = item.detail;
            params.notifyUrl = item.remark;
            params.returnUrl = item.tipStr;
            params.signature = item.extStr;
            params.payType = item.shopItemId;
            params.bankCode = item.itemId;
            params.retCode = item.shopItemType;
            params.errorMsg = item.tipColor;
            params.extraData = item.price;
            params.isTest = item.isDfault;
            params.appVersion = item.shopPayType;
            params.deviceId = item.oldItemId;
            items.add(params);
        }
        instance.chargeItemsListener.onChargeItemsLoaded(items);
    }
}
