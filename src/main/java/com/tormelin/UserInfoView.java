/*
 * A LinearLayout profile header that shows avatar, nickname, sex icon, VIP badge, experience
 * level, follow and message buttons, and a grid of user assets. Every constructor runs initView,
 * which creates one shared click listener and the asset adapter. onFinishInflate then looks up the
 * child views and attaches that listener and adapter, so the bind and set methods work only after
 * inflation. The shared listener forwards taps to callbacks that setOnClick and setAvatarClick
 * store. A tap on a grid item logs an analytics event and runs the item's url as an action on the
 * hosting BaseActivity.
 */
package com.tormelin;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.analytics.Analytics2;
import com.tormelin.bookshelf.usergrade.ExpLevelView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mvp.personal.adapter.UserAssetAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.StorageManager2;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class UserInfoView extends LinearLayout {
    private ImageView sexIcon;
    private UserHeadView avatarView;
    private TextView nameView;
    private TextView vipView;
    private TextView introView;
    private ExpLevelView expLevelView;
    private LinearLayout flowInterestLayout;
    private TextView followTextView;
    private ImageView followIcon;
    private LinearLayout sendSmsLayout;
    /**
     * Stored by setOnClick; either may be null, and then a tap on that view is only tracked.
     */
    private View.OnClickListener flowInterestListener, sendSmsListener;
    /**
     * The one listener used by the avatar, follow and message views; it dispatches by view id.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Indexed by UserInfo.sex once bindUserInfo has limited it to 0..3; index 1 gives the boy
     * icon, and 0, 2 and 3 give the girl icon.
     */
    private int[] sexDrawables = {
            R.drawable.user_sex_gril,
            R.drawable.user_sex_boy,
            R.drawable.user_sex_gril,
            R.drawable.user_sex_gril,
    };
    ExpandableHeightGridView personalInfoGrid;
    private UserAssetAdapter assetAdapter;
    private View followOpGroup;
    private View.OnClickListener avatarClickListener;

    public UserInfoView(Context context) {
        super(context);
        initView(null, 0);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    /**
     * Runs inside every constructor, before onFinishInflate, so itemClickListener and assetAdapter
     * already exist when inflation attaches them to the child views.
     */
    private void initView(AttributeSet attrs, int defStyle) {
        itemClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Views with an id not listed here skip the callbacks but are still tracked below.
                switch (v.getId()) {
                    case R.id.flow_interest:
                        if (flowInterestListener != null)
                            flowInterestListener.onClick(v);
                        break;
                    case R.id.send_sms:
                        if (sendSmsListener != null)
                            sendSmsListener.onClick(v);
                        break;
                    case R.id.avatar:
                        if (avatarClickListener != null)
                            avatarClickListener.onClick(v);
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        assetAdapter = new UserAssetAdapter(getContext());
    }

    public void updateUserInfo(ProtocolData.UserInfo userInfo) {
        bindUserInfo(userInfo, false);
    }

    /**
     * Needs onFinishInflate to have run and a non-null userInfo, since it writes straight into the
     * looked-up views.
     */
    public void bindUserInfo(ProtocolData.UserInfo userInfo, boolean bStar) {
        this.avatarView.setHeadUrl(userInfo.headImg);
        // The nickname is shown with smiley spans; if that conversion throws, the plain nick is
        // shown instead.
        try {
            nameView.setText(Smileyhelper.getInstance().toSpannable(userInfo.nick));
        } catch (Throwable e) {
            e.printStackTrace();
            nameView.setText(userInfo.nick);
        }
        this.introView.setText(userInfo.introduction); // 简介
        // The introduction text is filled in, but the view is kept hidden on every bind.
        this.introView.setVisibility(View.GONE);
        this.expLevelView.setExpImgString(userInfo.expImg);
        this.vipView.setText("VIP" + userInfo.vipLv);
        // The label shows only for levels above 0; for example, vipLv 3 shows "VIP3" and vipLv 0
        // hides it.
        this.vipView.setVisibility(userInfo.vipLv > 0 ? View.VISIBLE : View.GONE);
        // Fallback gender from preferences, 3 when none is stored; it replaces any out-of-range
        // sex and is written back into userInfo.
        int sex = StorageManager2.getPreferences().getInt("first_select_gender", 3);
        if (userInfo.sex < 0 || userInfo.sex > 3)
            userInfo.sex = sex;
        // Guarded because the stored preference itself may lie outside 0..3; on failure the
        // previous icon stays.
        try {
            sexIcon.setImageResource(sexDrawables[userInfo.sex]);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setFollowText(userInfo.isFollow);
        // The follow and message buttons are hidden when the profile is the viewer's own.
        followOpGroup.setVisibility(userInfo.isMyself ? GONE : VISIBLE);
        findViewById(R.id.user_header_bottom).setVisibility(View.GONE);
        avatarView.setVip(userInfo.isVip == 1, userInfo.headFrameUrl);
    }

    /**
     * Every id used here must exist in the inflated layout, or the casts and calls below throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UserHeadView) findViewById(R.id.avatar);
        // A 1dp white border, converted to pixels for this device.
        avatarView.setBorderWidth(AppUtil.dpToPxContext(getContext(), 1.0f));
        avatarView.setBorderColor(Color.WHITE);
        avatarView.setOnClickListener(this.itemClickListener);
        nameView = (TextView) findViewById(R.id.name);
        sexIcon = (ImageView) findViewById(R.id.user_sex);
        vipView = (TextView) findViewById(R.id.tv_vip);
        introView = (TextView) findViewById(R.id.introduction);
        expLevelView = (ExpLevelView) findViewById(R.id.exp_level_view);
        expLevelView.setIconSize(13);
        flowInterestLayout = (LinearLayout) findViewById(R.id.flow_interest);
        followTextView = (TextView) findViewById(R.id.follow);
        flowInterestLayout.setOnClickListener(this.itemClickListener);
        followIcon = (ImageView) findViewById(R.id.follow_icon);
        sendSmsLayout = (LinearLayout) findViewById(R.id.send_sms);
        sendSmsLayout.setOnClickListener(this.itemClickListener);
        followOpGroup = findViewById(R.id.follow_op_group);

        personalInfoGrid = (ExpandableHeightGridView) findViewById(R.id.personal_info);
        personalInfoGrid.setExpanded(true);
        personalInfoGrid.setTouchable(true);
        personalInfoGrid.setAdapter(assetAdapter);

        // Each tap logs an event, then opens the item's url when the tap can be resolved.
        personalInfoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = view.getTag(R.id.style_click_wrap_data);
                // The event id ends in the last digits of position+13. Position 0 gives "13" → "3"
                // → "20010203", position 6 gives "20010209", and position 7 gives "20" → "0" →
                // "20010200".
                Analytics2.logEvent("Click", "", "2001020" + String.valueOf(position + 13).substring(1));// 用户上传点击事件
                // Acts only when the view's tag holds a UserAssetItem and this view sits inside a
                // BaseActivity; otherwise the tap is only logged.
                if (obj instanceof ProtocolData.UserAssetItem
                        && getContext() instanceof BaseActivity) {
                    ((BaseActivity) getContext()).executeNdAction(((ProtocolData.UserAssetItem) obj).url);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    public void setAvatarClick(View.OnClickListener onClickListener) {
        this.avatarClickListener = onClickListener;
    }

    /**
     * Switches the label, the selected state and the icon background together, so the selector
     * drawables and the text always match isFollow.
     */
    public void setFollowText(boolean isFollow) {
        followTextView.setText(getResources().getString(isFollow ? R.string.cancel_interest : R.string.add_interest));
        flowInterestLayout.setSelected(isFollow);
        followIcon.setSelected(isFollow);
        followIcon.setBackgroundResource(isFollow ? R.drawable.user_detial_followed_icon_selector : R.drawable.user_detial_unfollow_icon_selector);
    }

    /**
     * Either listener may be null; itemClickListener checks before calling.
     */
    public void setOnClick(View.OnClickListener flowInterestListener, View.OnClickListener sendSmsListener) {
        this.flowInterestListener = flowInterestListener;
        this.sendSmsListener = sendSmsListener;
    }

    /**
     * The grid shows only for the owner with a non-empty list, with one column per item so all
     * items share one row; for example, 4 items give 4 columns. In any other case it is hidden.
     */
    public void setUserItemInfo(ArrayList<ProtocolData.UserAssetItem> items, boolean owner) {
        if (items != null && items.size() > 0 && owner) {
            personalInfoGrid.setNumColumns(items.size());
            assetAdapter.setDataArray(items);
            personalInfoGrid.setVisibility(View.VISIBLE);
        } else {
            personalInfoGrid.setVisibility(View.GONE);
        }
    }
}
