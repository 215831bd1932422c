/*
 * Builds a portal sign-in card from a SIGN_IN form whose first item is a PortalItem_Style12.
 * bindData inflates the card, labels the button by login state, fills the reward row, adds gift
 * detail links, and hands the result to setFormContent. The reward item marked unsigned is kept in
 * pendingItemView so that startCoinAnimation can animate its icon later. requestSignIn, slideOut
 * and gotoLogin are package-visible, and the listener, handler and task classes each receive this
 * view in their constructors. refreshData only toggles the shell view according to
 * NdDataHelper.needSignIn().
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;

import java.util.ArrayList;

public class StyleSignInView extends FormView {

    private ProtocolData.PortalForm portalForm;
    /**
     * Created once per instance in the constructor with a reference back to this view, so it
     * outlives any single bindData call.
     */
    Handler handler;
    /**
     * Holds the reward item whose icon startCoinAnimation animates. bindData clears it before the
     * reward row is rebuilt, so it never points at a view from an earlier bind.
     */
    View pendingItemView = null;
    Animation coinAnimation;
    ProtocolData.PortalItem_Style12 signInStyle;

    /**
     * Upward travel in pixels used by slideOut. It starts at 0, and with 0 the translation does
     * not move the card.
     */
    int slideDistance = 0;

    public StyleSignInView(Context context) {
        this(context, null);
    }

    public StyleSignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new SignInHandler(this);
    }

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.SIGN_IN;
    }

    View signInView;
    ProtocolData.BaseResponse baseResponse;
    @Override
    public final <E> void bindData(E data, Bundle bundle) {
        // This stays null unless the data is a non-empty SIGN_IN form with a Style12 first item;
        // setFormContent then receives null.
        View contentView = null;
        super.bindData(data, bundle);
        // The animation is reloaded on every bind, so a listener set by startCoinAnimation does
        // not carry over to the next bind.
        coinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shelf_coin_anim);
        pendingItemView = null;
        if (data != null && data instanceof ProtocolData.PortalForm) {
            this.portalForm = (ProtocolData.PortalForm) data;

            ProtocolData.PortalForm bookForm = (ProtocolData.PortalForm) data;
            // Only the first list item is read; any further items in dataItemList are ignored.
            if (bookForm != null && bookForm.style == NdDataConst.FormStyle.SIGN_IN.value && bookForm.dataItemList != null && !bookForm.dataItemList.isEmpty()) {
                ProtocolData.PortalItem_BaseStyle item = bookForm.dataItemList.get(0);
                if (item != null && item instanceof ProtocolData.PortalItem_Style12) {
                    signInStyle = (ProtocolData.PortalItem_Style12) item;
                    contentView = View.inflate(getContext(), R.layout.style_sign_in, null);
                    signInView = contentView;

                    LinearLayout rewardList = signInView.findViewById(R.id.reward_list);
                    TextView logined = signInView.findViewById(R.id.logined_des);
                    // The reward message replaces the layout's default text only when a session
                    // exists.
                    if(logined != null && SessionManager.isLoggedIn()){
                        logined.setText(signInStyle.userRewardMessageInfo);
                    }
                    Button btnSignIn = signInView.findViewById(R.id.btn_signin);
                    if (btnSignIn != null) {
                        if (SessionManager.isLoggedIn()) {
                            btnSignIn.setText(signInStyle.userRewardButtonCaption);
                            // Reward items are added in both login states; login state only
                            // changes how each item's status is drawn inside addRewardItems.
                            if (rewardList != null) {
                                addRewardItems(rewardList, signInStyle.rewardItemList);
                            }
                        } else {
                            btnSignIn.setText(R.string.signin_now);
                            if (rewardList != null) {
                                addRewardItems(rewardList, signInStyle.rewardItemList);
                            }
                        }

                        btnSignIn.setOnClickListener(new SignInButtonClickListener(this, btnSignIn));
                    }
                    setStyleFlags(btnSignIn, View.GONE);

                    // Two gift links exist in the layout, and only the one matching the login
                    // state is shown. Each still gets a link TextView appended, so switching
                    // visibility later needs no rebuild.
                    View giftLink = signInView.findViewById(R.id.login_gift_detail);
                    if (giftLink != null) {
                        giftLink.setVisibility(SessionManager.isLoggedIn() ? View.VISIBLE : View.GONE);
                        addGiftDetailLink(giftLink, signInStyle);
                    }

                    giftLink = signInView.findViewById(R.id.gift_detail);
                    if (giftLink != null) {
                        giftLink.setVisibility(!SessionManager.isLoggedIn() ? View.VISIBLE : View.GONE);
                        addGiftDetailLink(giftLink, signInStyle);
                    }
                }
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setFormContent(contentView, params);
    }

    @Override
    public final <E> void refreshData(E data, Bundle bundle) {
        StyleView styleView = getStyleView();
        if (styleView != null) {
            boolean needSignIn = NdDataHelper.needSignIn();
            // The shell stays visible while NdDataHelper.needSignIn() is true and is hidden
            // otherwise. slideOut hides it too, once the sign-in completes.
            styleView.setShellViewVisibility(needSignIn ? View.VISIBLE : View.GONE);
        }
    }

    private void addGiftDetailLink(View detailLink, ProtocolData.PortalItem_Style12 signInStyle) {
        // Without an href there is nothing to open, so the container is left untouched and stays
        // empty.
        if (signInStyle == null || TextUtils.isEmpty(signInStyle.giftDetailHref))
            return;
        if (detailLink != null && detailLink instanceof LinearLayout) {
            ViewGroup.LayoutParams params = detailLink.getLayoutParams();
            // Forcing MATCH_PARENT in both dimensions assumes the view already has layout params
            // from its inflated layout; getLayoutParams() is dereferenced directly.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            detailLink.setLayoutParams(params);

            LinearLayout giftLayout = (LinearLayout) detailLink;
            Spanned spanned = Html.fromHtml(getResources().getString(R.string.sign_in_link_des));
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            // Spans produced by Html.fromHtml (such as bold or links) are stripped, so the whole
            // string is drawn as one plain run that is then underlined end to end.
            builder.clearSpans();
            builder.setSpan(new UnderlineSpan(), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView giftDetail = new TextView(getContext());
            giftDetail.setTextSize(12);
            giftDetail.setTextColor(getResources().getColor(R.color.border_gray));
            giftDetail.setText(builder);
            LinearLayout.LayoutParams gdParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // When logged in, the link opens the item's href; otherwise the click goes to
            // SignInLinkClickListener.
            if (SessionManager.isLoggedIn()) {
                setHrefClick(giftDetail, NdDataConst.FormStyle.SIGN_IN, signInStyle);
            } else {
                giftDetail.setOnClickListener(new SignInLinkClickListener(this));
            }

            giftLayout.addView(giftDetail, gdParam);
        }
    }


    private void addRewardItems(LinearLayout rewardList, ArrayList<ProtocolData.PortalItem_Style12_Child> list) {
        if (rewardList == null || list == null || list.isEmpty())
            return;

        // Null children are skipped, so the row can show fewer items than the list length.
        for (ProtocolData.PortalItem_Style12_Child mChild : list) {
            if (mChild == null) {
                continue;
            }
            LinearLayout.LayoutParams rewardItemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rewardItemParam.weight = 1;

            View rewardItem = null;
            if (mChild != null) {
                rewardItem = View.inflate(getContext(), R.layout.style_reward_item, null);
                TextView textView = rewardItem.findViewById(R.id.reward_des);
                textView.setText(mChild.caption);

                textView = rewardItem.findViewById(R.id.reward_count_des);
                textView.setText(mChild.getCoinCount);

                // When logged out, every item keeps the layout's default icon regardless of its
                // rewardImgType.
                if (SessionManager.isLoggedIn()) {
                    switch (NdDataConst.RewardImgType.toRewardImgType(mChild.rewardImgType)) {
                        case INIT:
                            break;
                        case UNSIGN:
                            // If several items are UNSIGN, each assignment overwrites the last, so
                            // the last unsigned item in list order becomes the animation target.
                            pendingItemView = rewardItem;
                            ImageView dataBloodView = rewardItem.findViewById(R.id.databloods_view);
                            if (dataBloodView != null)
                                dataBloodView.setImageResource(R.drawable.history);
                            break;
                        case SIGNED:
                            ImageView drawableView = rewardItem.findViewById(R.id.databloods_view);
                            if (drawableView != null)
                                drawableView.setImageResource(R.drawable.history);
                            ImageView rewardView = rewardItem.findViewById(R.id.reward_view);
                            if (rewardView != null)
                                rewardView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            if (rewardItem != null) {
                rewardList.addView(rewardItem, rewardItemParam);
            }
        }
    }

    /**
     * The listener is attached before the animation starts so it observes the run that begins
     * below. Nothing is animated when no UNSIGN item was bound.
     */
    void startCoinAnimation(String message) {
        if (coinAnimation != null) {
            coinAnimation.setAnimationListener(new CoinAnimationListener(this));
        }
        if (pendingItemView != null) {
            ImageView coinView = pendingItemView.findViewById(R.id.databloods_view);
            if (coinView != null) {
                coinView.startAnimation(coinAnimation);
            }
        }
    }

    void requestSignIn() {
        Analytics.onEvent(getContext(), "50002", "\u672c\u5730\u7b7e\u52302\uff08\u9605\u8bfb_\u8bc4\u8bba\uff09");
        // The task is started with an empty argument array, so all request details must come from
        // the view it is given.
        new SignInTask(this).execute(new String[0]);
    }

    void slideOut() {
        if (signInView != null) {
            // Moves the card from y=0 to y=-slideDistance while x stays fixed, over 700 ms. The
            // listener receives this view for its end-of-slide step.
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -slideDistance);
            animation.setDuration(700L);
            animation.setAnimationListener(new SlideOutAnimationListener(this));
            signInView.startAnimation(animation);
            StyleView styleView = getStyleView();
            if (styleView != null) {
                styleView.setShellViewVisibility(View.GONE);
            }
        }
    }

    void gotoLogin() {
        Activity activity = getActivity();
        if (activity != null) {
            // The login screen's result returns through the hosting Activity's onActivityResult
            // with this request code. When the view is not attached to an Activity, nothing
            // happens.
            activity.startActivityForResult(new Intent(getContext(), UserLoginActivity.class), 59768);
        }
    }

    @Override
    public final View findViewAt(int x, int y) {
        return findChildViewAt(signInView, x, y);
    }

    private View findChildViewAt(View v, int x, int y) {
        View view = super.findChildAt(v, x, y);
        if (view != null && view instanceof ViewGroup) {
            // The child's left and top are subtracted to convert the point into that child's own
            // coordinates. For example, x=100 with a child whose left is 30 becomes x=70. Descent
            // continues until a non-ViewGroup view or null is reached.
            return findChildViewAt(view, x - view.getLeft(), y - view.getTop());
        }

        return view;
    }
}
