/*
 * Presenter for the sign screen: it sends numbered requests through DataRequestManager and hands
 * replies to SignView. Two pieces of state live across calls: signInfo, the last sign data, which
 * later loads merge into and task claims edit in place, and address, filled by onCreate and passed
 * along with shop clicks. Successful sign refreshes also record the current time through
 * NdDataHelper. Most callbacks hide the waiting indicator and show errMsg or the error code on
 * failure.
 */
package com.tormelin.sign.mvp;

import android.os.Bundle;

import com.tormelin.analytics.Analytics2;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.integral.exchange.AddressFetcher;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class SignPresenterImpl extends BasePresenter<SignView, SignModel> implements SignPresenter {
    /**
     * Shared sign data; onTaskClick adds claimed points to it and pushSignInfo redraws from it, so
     * it must be loaded before a task reward is claimed.
     */
    private ProtocolData.Response_3503 signInfo;
    /**
     * Stays null until AddressFetcher succeeds; failures are ignored, so shop clicks before then
     * pass a null address.
     */
    private AddressInfo address;
    public SignPresenterImpl(SignView view) {
        super(view);
    }
    /**
     * Redraws the view from the locally edited signInfo without a new request.
     */
    private void pushSignInfo() {
        getView().showSignInfo(signInfo);
    }

    @Override
    public void loadAddress() {
        new AddressFetcher().fetch(new AddressFetcher.Callback() {
            @Override
            public void onSuccess(AddressInfo addressEntity) {
                SignPresenterImpl.this.address = addressEntity;
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    @Override
    public void watchVideo() {
        // Reports the watched video through Analytics2 and reloads sign info when the result is
        // 10000. The error callback shows the error message.
        Analytics2.trackEvent("stopwatchvideo", "", "task", "2", new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int eventId, ProtocolData.BaseResponse response, LoadOptions loadOptions) {
                getView().hideWaiting();
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    refreshSignInfo();
                } else
                    getView().showMessage(response.errMsg);
            }

            @Override
            public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
            }
        });
    }

    /**
     * Loads sign data 3503. The first success keeps the whole reply; later ones update only the
     * points and both task lists of the kept object, so its other fields stay from the first load.
     * The view always receives the new reply itself, and errors are ignored silently.
     */
    @Override
    public void loadSignInfo() {
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3503, new NetWriter().url(3503), ProtocolData.Response_3503.class, null, null, new DataListener<ProtocolData.Response_3503>() {
            @Override
            public void onPulled(int eventId, ProtocolData.Response_3503 response, LoadOptions loadOptions) {
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    if (signInfo != null) {
                        signInfo.myJiFen = response.myJiFen;
                        signInfo.baseTaskItems.clear();
                        signInfo.baseTaskItems.addAll(response.baseTaskItems);
                        signInfo.taskItems.clear();
                        signInfo.taskItems.addAll(response.taskItems);
                        // The sign time is recorded here only when NdDataHelper says a sign-in is
                        // due and the reply carries sign data; the first load never records it.
                        if (NdDataHelper.needSignIn() && response.signInfo != null) {
                            NdDataHelper.setLastSignTime(System.currentTimeMillis());
                        }
                    } else {
                        signInfo = response;
                    }
                    getView().showSignData(response);
                }
            }

            @Override
            public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
            }

            @Override
            public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
            }
        }, true);
    }

    @Override
    public void loadLottery() {
        // The waiting indicator shown here is hidden on a reply or a network error.
        getView().showDefaultWaiting();
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 40048, new NetWriter().url(40048), ProtocolData.Response_40048.class, null, null, new DataListener<ProtocolData.Response_40048>() {
            @Override
            public void onPulled(int eventId, ProtocolData.Response_40048 response, LoadOptions loadOptions) {
                getView().hideWaiting();
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    getView().showLotteryInfo(response);
                } else
                    getView().showMessage(response.errMsg);
            }

            @Override
            public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);

            }

            @Override
            public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
            }
        }, true);
    }

    /**
     * Reports the video task as done through request 3509 with action 12; on success it shows the
     * server message and reloads sign data through refreshSignInfo.
     */
    @Override
    public void completeVideoTask() {
        NetWriter netWriter = new NetWriter();
        netWriter.append("action", 12);
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3509, netWriter.url(3509), ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int eventId, ProtocolData.BaseResponse response, LoadOptions loadOptions) {
                getView().hideWaiting();
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    getView().showMessage(response.errMsg);
                    refreshSignInfo();
                } else
                    getView().showMessage(response.errMsg);
            }

            @Override
            public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
            }
        }, true);
    }

    /**
     * The model carries no behaviour of its own.
     */
    @Override
    public SignModel createModel() {
        return new SignModel() {};
    }

    @Override
    public void onContentChanged() {

    }

    /**
     * Unlike loadSignInfo, this replaces signInfo with the reply, records the sign time whenever
     * the reply carries sign data, and reports failures to the view.
     */
    @Override
    public void refreshSignInfo() {
        new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3503, new NetWriter().url(3503), ProtocolData.Response_3503.class, null, null, new DataListener<ProtocolData.Response_3503>() {
            @Override
            public void onPulled(int eventId, ProtocolData.Response_3503 response, LoadOptions loadOptions) {
                if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                    signInfo = response;
                    if (response.signInfo != null) {
                        NdDataHelper.setLastSignTime(System.currentTimeMillis());
                    }
                    getView().showSignInfo(response);
                } else
                    getView().showMessage(response.errMsg);
            }

            @Override
            public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
                getView().showErrorMessage(errorCode);

            }

            @Override
            public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
            }
        }, true);
    }

    /**
     * The address is fetched at creation so it can be ready by the time a shop item is clicked.
     */
    @Override
    public void onCreate(Bundle bundle) {
        loadAddress();
    }

    /**
     * Claimed tasks do nothing. Finished tasks claim their reward with request 3505 carrying
     * taskId; unfinished ones log an analytics event with the task id and open the task link when
     * it is non-empty.
     */
    @Override
    public void onTaskClick(ProtocolData.JiFenTaskItem taskItem) {
        if (taskItem.hasGetReward)// 领取过了
        {
            return;
        }

        if (taskItem.hasFinished) {
            getView().showDefaultWaiting();
            NetWriter netWriter = new NetWriter();
            netWriter.append("taskId", taskItem.id);
            new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 3505, netWriter.url(3505), ProtocolData.Response_3505.class, null, null, new DataListener<ProtocolData.Response_3505>() {
                @Override
                public void onPulled(int eventId, ProtocolData.Response_3505 response, LoadOptions loadOptions) {
                    getView().hideWaiting();
                    if (BaseNdData.RESULT_SUCCSSED == response.resultState) {
                        // The reward is applied locally instead of reloading: points are added,
                        // signInfo.signInfo is cleared and the task is marked claimed, so another
                        // click on it returns early. Example: 120 points plus a 30-point reward
                        // shows 150.
                        signInfo.myJiFen += response.jiFen;
                        signInfo.signInfo = null;
                        taskItem.hasGetReward = true;
                        pushSignInfo();
                        getView().showMessage(response.errMsg);
                    } else
                        getView().showMessage(response.errMsg);
                }

                @Override
                public void onError(int eventId, int errorCode, LoadOptions loadOptions) {
                    getView().hideWaiting();
                    getView().showErrorMessage(errorCode);
                }

                @Override
                public void onException(int type, int errorCode, LoadOptions loadOptions, Throwable throwable) {
                    DataListenerHelper.dispatchException(this, type, errorCode, loadOptions, throwable);
                }
            }, true);
        } else// 没有完成
        {
            Analytics2.trackEvent("ClickDayTask", "点击每日任务去完成", null, String.valueOf(taskItem.id));

            if (!StringUtil.isEmpty(taskItem.link)) {
                getView().executeNdAction(taskItem.link);
            }
        }
    }

    @Override
    public void onShopItemClick(ProtocolData.JiFenShopItem shopItem) {
        // Passes the cached address, which may still be null.
        getView().showShopExchange(shopItem, address);

    }
    @Override
    public void onDestroy() {

    }


}
