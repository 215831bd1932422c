/*
 * Binds a FormItem whose first element is a PortalItem_Style55 to a user row: avatar with VIP
 * state and frame, name, subtitle, and a jump button wired to btnLink. It rebinds on every call,
 * with no identity check. The holder is an inner class, so bindData reads the creator's
 * currentItem, which bindHolder sets first.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;

public class UserInfoCreator extends BaseItemCreator<UserInfoCreator.UserInfoHolder, FormItem> {

    private FormItem currentItem;

    public UserInfoCreator() {
        super(R.layout.style_form_55);
    }

    @Override
    protected UserInfoHolder createHolder(Context context, View convertView) {
        UserInfoHolder holder = new UserInfoHolder();
        holder.bindViews(convertView);
        return holder;
    }

    @Override
    protected void bindHolder(UserInfoHolder holder, FormItem form, IDrawablePullover iDrawablePullover, Context context) {
        // Must be set before bindData, which passes it to ItemActionHelper.setAction.
        currentItem = form;

        // form.items must be non-empty with a PortalItem_Style55 first, or get or the cast throws.
        ProtocolData.PortalItem_Style55 item = (ProtocolData.PortalItem_Style55) form.items.get(0);

        holder.bindData(item);
    }

    public class UserInfoHolder implements ItemHolder {
        private UserHeadView avatarView;
        private TextView nameView;
        private TextView labelView;
        private TextView jumpView;

        /**
         * Must run before bindData; createHolder calls it on the row's view.
         */
        public void bindViews(View convertView) {
            avatarView = (UserHeadView) convertView.findViewById(R.id.avatar);
            nameView = (TextView) convertView.findViewById(R.id.name);
            labelView = (TextView) convertView.findViewById(R.id.label);
            jumpView = (TextView) convertView.findViewById(R.id.jump);
        }

        public void bindData(ProtocolData.PortalItem_Style55 item) {
            avatarView.setHeadUrl(item.headImgUrl);
            nameView.setText(item.userName);
            labelView.setText(item.subTitle);
            jumpView.setText(item.btnText);

            // The jump button acts on btnLink with this form and item.
            ItemActionHelper.setAction(jumpView, currentItem, item, item.btnLink);

            avatarView.setVip(item.isVip, item.headFrameUrl);
        }
    }
}
