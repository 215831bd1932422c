/*
 * Shows the flat DeviceItem list from DeviceItem.buildItems, drawing title entries as headers and
 * device entries as rows with block and logout buttons. The activity calls setCurrentDeviceGuid
 * with each reply so rows can hide buttons for the current device. It applies block and logout
 * results through updateItemBlock and removeItem, which edit the list in place. Those edits keep
 * the order: active title, unblocked devices, recognized title, blocked devices.
 */
package com.tormelin.mvp.devices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseAdapter2;

public class DeviceListAdapter extends BaseAdapter2<DeviceItem> {
    private View.OnClickListener clickListener;
    private String currentDeviceGuid;


    public DeviceListAdapter(Context context) {
        super(context);
    }

    /**
     * True only when a current guid is set and it equals ApplicationInit.sessionId or
     * AppUtil.getOrCreateUuid().
     */
    public boolean hasCurrentDevice(){
        boolean result=!TextUtils.isEmpty(currentDeviceGuid);
        if(result){
            if(ApplicationInit.sessionId.equals(currentDeviceGuid)){
                return true;
            }
            return AppUtil.getOrCreateUuid().equals(currentDeviceGuid);
        }
        return result;
    }

    /**
     * isChecked is the item's new blocked state; blocking appends the item at the end of the list,
     * under the recognized title.
     */
    public void updateItemBlock(boolean isChecked, DeviceItem item) {

        if (isChecked) {
            // After the removal the list still holds at least the active title, so reading the
            // last entry stays in range.
            getData().remove(item);
            // A blocked device at the end means the recognized section exists. An active device or
            // the active title at the end means the section must be opened with a new title.
            ProtocolData.Response_6011_Item lastItem = getData().get(getData().size()-1).device;
            if (null != lastItem && lastItem.isBlock) {
                getData().add(item);
            } else {
                getData().add(new DeviceItem(DeviceItem.recognizedTitle));
                getData().add(item);
            }
        } else {
            // Unblocking example: from active, C, recognized, B, D, unblocking B leaves D as the
            // last entry. D is a device, so the loop stops at the recognized title at index 2 and
            // B goes in there, giving active, C, B, recognized, D.
            getData().remove(item);
            DeviceItem lastItem = getData().get(getData().size()-1);
            // A title as the last entry means the item was the only blocked device, so the now
            // empty recognized title is dropped and the item is appended after the active devices.
            if(lastItem.device==null){
                getData().remove(lastItem);
                getData().add(item);
            }else {
                int i;
                // The loop stops one short of the end, so if no recognized title is found the item
                // goes in just before the last entry.
                for (i = 0; i < getData().size() - 1; i++) {
                    DeviceItem tmp=getData().get(i);
                    if (tmp.title.equals(DeviceItem.recognizedTitle)) {
                        break;
                    }
                }
                getData().add(i,item);
            }
        }
        notifyDataSetChanged();
    }


    public void removeItem(DeviceItem item) {
        getData().remove(item);
        notifyDataSetChanged();

    }

    public boolean isCurrentDevice(String deviceGuid) {
        // In bind this runs only after hasCurrentDevice has seen a non-empty guid.
        return this.currentDeviceGuid.equals(deviceGuid);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Device entries keep the empty title and get type 1; any entry with a title is a header
        // of type 0, matching the two types reported above.
        if (TextUtils.isEmpty(getData().get(position).title)) {
            return 1;
        }
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                DeviceGroupHolder groupViewHolder;
                // ListView passes back only a view of the same type, so the tag is always the
                // matching holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.device_list_group, null);
                    groupViewHolder = new DeviceGroupHolder();
                    groupViewHolder.titleView =  convertView.findViewById(R.id.title);
                    convertView.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (DeviceGroupHolder) convertView.getTag();
                }
                groupViewHolder.setTitle(getItem(position).title);
                break;
            case 1:
                DeviceChildHolder childViewHolder;
                if (null != convertView) {
                    childViewHolder = (DeviceChildHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.device_list_child, null);
                    childViewHolder = new DeviceChildHolder(convertView);
                    convertView.setTag(childViewHolder);
                }
                childViewHolder.bind(getItem(position));
                break;
        }
        return convertView;
    }




    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setCurrentDeviceGuid(String currentDeviceGuid) {
        this.currentDeviceGuid = currentDeviceGuid;
    }


    class DeviceChildHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView blockView;
        private TextView logoutView;

        public DeviceChildHolder(View view) {
            nameView =  view.findViewById(R.id.name);
            timeView =  view.findViewById(R.id.time);
            blockView =  view.findViewById(R.id.block);
            logoutView =  view.findViewById(R.id.logout);
            // As with the expandable adapter, the listener is attached only at creation, so it
            // must be set before the first row is inflated.
            if (null != clickListener) {
                blockView.setOnClickListener(clickListener);
                logoutView.setOnClickListener(clickListener);
            }
        }

        private CharSequence buildDeviceName(String name, int mt) {
            if (TextUtils.isEmpty(name)) {
                StringBuilder builder = new StringBuilder();
                switch (mt) {
                    case 1:
                        builder.append("iPhone ");
                        break;
                    case 4:
                        builder.append("Android ");
                        break;
                    default:
                        builder.append("UnKnow ");
                        break;
                }
                builder.append("Device");
                return builder.toString();
            }
            return name;
        }

        public void bind(DeviceItem deviceItem) {
            if(deviceItem==null){
                return;
            }
            ProtocolData.Response_6011_Item item=deviceItem.device;
            // Header entries have no device, so passing one leaves the views as they were.
            if(null==item){
                return;
            }

            blockView.setText(item.isBlock ? context.getString(R.string.un_block) : context.getString(R.string.to_block));
            nameView.setText(buildDeviceName(item.deviceName, item.mt));
            timeView.setText(AppUtil.formatChineseDate(item.lastLoginTime));
            blockView.setTag(deviceItem);
            logoutView.setTag(deviceItem);
            boolean isVisable = false;
            // Without a matching current device both buttons are hidden. With one, block is hidden
            // only on the current device's row, and logout shows only for unblocked devices other
            // than it.
            if (hasCurrentDevice()) {
                blockView.setVisibility(isCurrentDevice(item.deviceGuid) ? View.GONE : View.VISIBLE);
                isVisable = !item.isBlock && !isCurrentDevice(item.deviceGuid);
                logoutView.setVisibility(isVisable ? View.VISIBLE : View.GONE);
            } else {
                blockView.setVisibility(View.GONE);
                logoutView.setVisibility(View.GONE);
            }
        }
    }

    class DeviceGroupHolder {
        TextView titleView;

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
}
