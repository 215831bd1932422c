/*
 * Backs an expandable list of devices split into groups, held in DeviceListData as a list of
 * device lists with a parallel list of titles. Group 0 holds unblocked devices and group 1 holds
 * blocked ones. setItemBlocked moves an item between them and notifies both the list and an
 * optional DeviceChangeListener. getGroupCount follows the title list, so a group without a title
 * is not shown. Child rows use ChildViewHolder, which binds the block and logout buttons and tags
 * them with their item.
 */
package com.tormelin.mvp.devices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

@Deprecated
public class DeviceExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Starts empty and is replaced as a whole by setData.
     */
    private DeviceListData data = new DeviceListData();
    private View.OnClickListener clickListener;
    private DeviceChangeListener changeListener;

    public DeviceExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * isChecked true moves the item into group 1, creating that group and its "Recognized devices"
     * title the first time. false moves it back to group 0 and removes the title once group 1 is
     * empty, which hides the group while its empty list stays.
     */
    public void setItemBlocked(boolean isChecked, ProtocolData.Response_6011_Item item) {
        if (isChecked) {
            if (this.data.groups.size()<2) {
                data.groups.add(new ArrayList<ProtocolData.Response_6011_Item>());
            }
            if (this.data.titles.size()<2) {
                this.data.titles.add("Recognized devices");
            }
            // The add comes before the remove, and removal goes by equals, so an item missing from
            // the source group is still added.
            this.data.groups.get(1).add(item);
            this.data.groups.get(0).remove(item);
        } else {
            this.data.groups.get(0).add(item);
            this.data.groups.get(1).remove(item);
            if(this.data.groups.get(1).size()<1){
                this.data.titles.remove("Recognized devices");
            }
        }
        notifyDataSetChanged();
        if (null != changeListener) {
            changeListener.onChanged();
        }
    }


    /**
     * Picks the group from the item's own isBlock flag, so that flag must match the group the item
     * is stored in.
     */
    public void removeItem(ProtocolData.Response_6011_Item item) {
        int section = 0;
        if (item.isBlock) {
            section = 1;
        }
        data.groups.get(section).remove(item);
        notifyDataSetChanged();
    }

    public ProtocolData.Response_6011_Item getChild(int groupPosition, int childPosition) {
        return data.groups.get(groupPosition).get(childPosition);
    }

    public String getGroup(int groupPosition) {
        return data.titles.get(groupPosition);
    }

    public boolean isCurrentDevice(String deviceGuid) {
        // data.currentGuid is the receiver here, so it must be set before any child row is bound.
        return this.data.currentGuid.equals(deviceGuid);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, so the same id appears in each group.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childViewHolder;
        if (null != convertView) {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.device_list_child, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }
        ProtocolData.Response_6011_Item item = getChild(groupPosition, childPosition);
        childViewHolder.bind(item);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        // Every position below getGroupCount must have a list in groups, or this lookup fails.
        int size = data.groups.get(groupPosition).size();
        LogUtil.d("================================size=" + size);
        return size;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        // The title count decides how many groups are shown, so titles and groups must stay in
        // step.
        int size = this.data.titles.size();
        LogUtil.d("================================Groupsize=" + size);
        return size;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.device_list_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView =  convertView.findViewById(R.id.title);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String title = getGroup(groupPosition);
        groupViewHolder.setTitle(title);
        convertView.setClickable(true);
        return convertView;
    }



    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(DeviceListData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setChangeListener(DeviceChangeListener listener) {
        this.changeListener = listener;
    }

    public interface DeviceChangeListener {
        void onChanged();
    }

    class ChildViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView blockView;
        private TextView logoutView;

        public ChildViewHolder(View view) {
            nameView =  view.findViewById(R.id.name);
            timeView =  view.findViewById(R.id.time);
            blockView =  view.findViewById(R.id.block);
            logoutView =  view.findViewById(R.id.logout);
            // The listener is attached only when the holder is created, so setClickListener must
            // be called before the first child row is inflated; later calls don't reach existing
            // rows.
            if (null != clickListener) {
                blockView.setOnClickListener(clickListener);
                logoutView.setOnClickListener(clickListener);
            }
        }

        /**
         * With an empty name, builds a fallback from the mt code: 1 gives "iPhone Device", 4 gives
         * "Android Device", anything else "UnKnow Device".
         */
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

        public void bind(ProtocolData.Response_6011_Item item) {
            // Logout shows only for an unblocked device that is not the current one, and block is
            // hidden only for the current device.
            boolean isVisable = !item.isBlock && !isCurrentDevice(item.deviceGuid);
            logoutView.setVisibility(isVisable ? View.VISIBLE : View.GONE);

            blockView.setVisibility(isCurrentDevice(item.deviceGuid) ? View.GONE : View.VISIBLE);
            blockView.setText(item.isBlock ? R.string.un_block : R.string.to_block);

            nameView.setText(buildDeviceName(item.deviceName, item.mt));
            timeView.setText(AppUtil.formatChineseDate(item.lastLoginTime));
            // Both buttons carry the item as their tag so the shared click listener can tell which
            // row was pressed.
            blockView.setTag(item);
            logoutView.setTag(item);
        }
    }

    class GroupViewHolder {
        TextView titleView;

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }
}
