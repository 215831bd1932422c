/*
 * Shows the account's devices in a sectioned list next to an account-protect switch, sends button
 * clicks to the presenter and applies its results. onCreate sets the layout, wires the adapter and
 * switch, then asks the presenter for the list. The presenter answers through onDevicesLoaded,
 * onItemBlockChanged, onItemLogout and setProtectChecked, which edit adapter rows or the switch.
 * Block and logout buttons carry their DeviceItem as the view tag, which the click handler reads
 * back.
 */
package com.tormelin.mvp.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.devices.adapter.DeviceItem;
import com.tormelin.mvp.devices.adapter.DeviceListAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class DeviceActivity extends BaseMvpActivity<DeviceContract.DevicePresenter> implements DeviceContract.DeviceView {

    /**
     * Does nothing for a null activity; otherwise launches this screen with a plain intent.
     */
    public static void start(Activity activity) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, DeviceActivity.class);
        activity.startActivity(intent);
    }


    private ListView listView;
    private DeviceListAdapter adapter;
    private ImageView switchImage;

    private void initView() {
        listView = findViewById(R.id.list);
        adapter = new DeviceListAdapter(this);
        // The listener is set before setAdapter because each row holder attaches it when the row
        // is first inflated.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.block:
                        // The switch's current selected state goes along as the account-protect
                        // flag of the block request.
                        getPresenter().blockDevice((DeviceItem) v.getTag(),
                                switchImage.isSelected());
                        break;
                    case R.id.logout:
                        getPresenter().logoutDevice((DeviceItem) v.getTag());
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);


        //开关
        switchImage = findViewById(R.id.switch_img);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtil.isClickAllowed rejects this view id with 1000, the click is only
                // tracked and no request is sent.
                if (!AppUtil.isClickAllowed(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Requests the opposite of the shown state; the switch itself changes only when
                // setProtectChecked reports a successful reply.
                getPresenter().setAccountProtect(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void setProtectChecked(boolean isChecked) {
        switchImage.setSelected(isChecked);
    }

    @Override
    protected DeviceContract.DevicePresenter createPresenter() {
        return new DevicePresenterImpl(this);
    }


    @Override
    public void onItemBlockChanged(DeviceItem item) {
        // The presenter has already flipped isBlock on success, so this is the new state, and it
        // decides which section the row moves to.
        boolean block = item.device.isBlock;
        adapter.updateItemBlock(block, item);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // loading so the adapter exists when results arrive.
        setContentView(R.layout.activity_device_layout);
        initView();
        getPresenter().loadDevices();
    }

    @Override
    public void onItemLogout(DeviceItem item) {
        adapter.removeItem(item);
    }

    /**
     * 加载成功
     */
    @Override
    public void onDevicesLoaded(ProtocolData.Response_6011 response) {
        // The current-device guid is set before the rows, so rows bound from the new data compare
        // against it when hiding their buttons.
        adapter.setCurrentDeviceGuid(response.vipDeviceGuid);
        ArrayList<DeviceItem> data = DeviceItem.buildItems(response.items);
        adapter.setDataArray(data);

    }
}
