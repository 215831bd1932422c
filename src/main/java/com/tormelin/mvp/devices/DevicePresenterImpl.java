/*
 * Sends the device screen's network requests and turns their replies into view updates. Each
 * action shows a waiting indicator, builds a URL with NetWriter for protocol 6011, 6012 or 6013,
 * and loads it through a new DataRequestManager with an anonymous DataListener. onPulled toasts
 * the reply's errMsg, hides the indicator and calls the view back only on RESULT_SUCCSSED. onError
 * only hides the indicator, and onException hands off to DataListenerHelper. Every view call is
 * guarded against a null getView().
 */
package com.tormelin.mvp.devices;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.devices.adapter.DeviceItem;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionBuilder;
import com.tormelin.zone.sessionmanage.SessionManager;

public class DevicePresenterImpl extends BasePresenter<DeviceContract.DeviceView, DeviceContract.DeviceModel> implements DeviceContract.DevicePresenter {

    public DevicePresenterImpl(DeviceContract.DeviceView view) {
        super(view);
    }

    @Override
    public DeviceContract.DeviceModel createModel() {
        return new DeviceModelImpl();
    }

    @Override
    public void blockDevice(final DeviceItem item, final boolean isChecked) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        // Type is 1 when the device is currently blocked and 2 otherwise; the current
        // account-protect flag is sent with it as 1 or 0.
        writer.append("Type", item.device.isBlock ? 1 : 2);
        writer.append("DeviceGuid", item.device.deviceGuid);
        writer.append("AcctProtect", isChecked ? 1 : 0);
        String url = writer.url(6012);

        DataRequestManager loader = new DataRequestManager();
        DataListener<ProtocolData.BaseResponse> listener = new DataListener<ProtocolData.BaseResponse>() {

            @Override
            public void onPulled(int id, ProtocolData.BaseResponse response, LoadOptions options) {
                ToastUtil.show(response.errMsg);
                if (getView() != null) {
                    getView().hideWaiting();
                }
                // The flip happens only on success, so a failed reply leaves the row in its
                // section. The item is the DeviceItem the activity read from the row's tag, so the
                // adapter sees the changed flag on its next bind.
                if (response.resultState == BaseNdData.RESULT_SUCCSSED && getView() != null) {
                    boolean selected = item.device.isBlock;
                    item.device.isBlock = !selected;
                    getView().onItemBlockChanged(item);
                }
            }



            @Override
            public void onError(int errorCode, int lastRead, LoadOptions options) {
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onException(int errorCode, int innercode, LoadOptions options, Throwable throwable) {
                DataListenerHelper.dispatchException(this, errorCode, innercode, options, throwable);
            }
        };
        loader.loadAsyncWithCache(RefreshType.ACT, 6012, url, ProtocolData.BaseResponse.class, null, null, listener, true);
    }

    @Override
    public void setAccountProtect(final boolean isChecked) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        writer.append("AcctProtect", isChecked ? 1 : 0);
        String url = writer.url(6012);

        DataRequestManager loader = new DataRequestManager();
        DataListener<ProtocolData.BaseResponse> listener = new DataListener<ProtocolData.BaseResponse>() {

            @Override
            public void onPulled(int id, ProtocolData.BaseResponse response, LoadOptions options) {
                // The switch is set to the value that was requested, not to anything read from the
                // reply.
                if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
                    if (getView() != null) {
                        getView().setProtectChecked(isChecked);
                    }
                }
                if (getView() != null) {
                    getView().hideWaiting();
                }
                ToastUtil.show(response.errMsg);
            }


            @Override
            public void onError(int errorCode, int lastRead, LoadOptions options) {
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onException(int errorCode, int innercode, LoadOptions options, Throwable throwable) {
                DataListenerHelper.dispatchException(this, errorCode, innercode, options, throwable);
            }
        };
        loader.loadAsyncWithCache(RefreshType.ACT, 6012, url, ProtocolData.BaseResponse.class, null, null, listener, true);
    }

    @Override
    public void logoutDevice(final DeviceItem item) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        writer.append("LogoutDevice", item.device.deviceGuid);
        String url = writer.url(6013);

        DataRequestManager loader = new DataRequestManager();
        DataListener<ProtocolData.BaseResponse> listener = new DataListener<ProtocolData.BaseResponse>() {

            @Override
            public void onPulled(int id, ProtocolData.BaseResponse response, LoadOptions options) {
                if (response.resultState == BaseNdData.RESULT_SUCCSSED && getView() != null) {
                    getView().onItemLogout(item);
                }
                ToastUtil.show(response.errMsg);
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }


            @Override
            public void onError(int errorCode, int lastRead, LoadOptions options) {
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onException(int errorCode, int innercode, LoadOptions options, Throwable throwable) {
                DataListenerHelper.dispatchException(this, errorCode, innercode, options, throwable);
            }
        };
        loader.loadAsyncWithCache(RefreshType.ACT, 6013, url, ProtocolData.BaseResponse.class, null, null, listener, true);
    }

    @Override
    public void loadDevices() {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        String url = new NetWriter().url(6011);
        DataRequestManager loader = new DataRequestManager();
        DataListener<ProtocolData.Response_6011> listener = new DataListener<ProtocolData.Response_6011>() {

            @Override
            public void onPulled(int id, ProtocolData.Response_6011 data, LoadOptions options) {
                if (data.resultState == BaseNdData.RESULT_SUCCSSED) {
                    // Counts the unblocked devices for the session; for example, items with
                    // isBlock false, true, false give activeDeviceCount 2.
                    int count = 0;
                    for (ProtocolData.Response_6011_Item device : data.items) {
                        if (!device.isBlock) {
                            count++;
                        }
                    }
                    SessionManager.getInstance().activeDeviceCount=count;
                    //更新设备列表时把Session也更新掉
                    new SessionBuilder().build(SessionManager.getInstance());
                    if (getView() != null) {
                        // The session is updated before the view gets the data, and neither
                        // happens on a failed reply.
                        getView().onDevicesLoaded(data);
                    }
                }
                ToastUtil.show(data.errMsg);
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }



            @Override
            public void onError(int errorCode, int lastRead, LoadOptions options) {
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onException(int errorCode, int innercode, LoadOptions options, Throwable throwable) {
                DataListenerHelper.dispatchException(this, errorCode, innercode, options, throwable);
            }
        };
        loader.loadAsyncWithCache(RefreshType.ACT, 6011, url, ProtocolData.Response_6011.class, null, null, listener, true);

    }

}
