/*
 * Declares the three roles of the device screen: the presenter's user actions, an empty model
 * type, and the view callbacks the presenter drives with request results.
 */
package com.tormelin.mvp.devices;

import com.tormelin.mvp.BaseModel2;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.mvp.devices.adapter.DeviceItem;
import com.tormelin.netprotocol.ProtocolData;

public class DeviceContract {

    interface DevicePresenter extends Presenter {
        void loadDevices();

        void blockDevice(DeviceItem item, boolean isSwitchOn);

        void logoutDevice(DeviceItem item);

        void setAccountProtect(boolean isChecked);
    }

    interface DeviceModel extends BaseModel2 {

    }

    /**
     * DevicePresenterImpl calls each of these only after a reply whose resultState is
     * RESULT_SUCCSSED.
     */
    interface DeviceView extends MvpView {
        void onDevicesLoaded(ProtocolData.Response_6011 data);

        void onItemLogout(DeviceItem item);

        void onItemBlockChanged(DeviceItem item);

        void setProtectChecked(boolean isChecked);
    }
}
