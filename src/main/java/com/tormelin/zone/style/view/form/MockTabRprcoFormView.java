/*
 * Builds one tappable action tile for a style-7 portal item and places it in the form at 100×38
 * dp. The tile is a centred horizontal row with an icon or label view followed by the item's
 * caption. The action type parsed from the item's href picks the first view's icon, text, text
 * size and background, plus a border flag. That flag, both views and the item are handed to
 * ItemClickListener. For a reward-comment item whose guide has not been shown yet, a delayed
 * message hands the tile to DelayHandler. showRewardCommentGuide can overlay a dimmed full-screen
 * popup with an arrow and tip image pinned to an anchor view's screen position, and it records the
 * guide as shown.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.DrawableSizeUtil;
import com.tormelin.common.guide.GuideHelper;
import com.tormelin.common.guide.GuideKey;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.ndaction.ActionHelper;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleActivity;

public class MockTabRprcoFormView extends MockTabBaseFormView {

	public MockTabRprcoFormView(Context context) {
		super(context);
	}

	public MockTabRprcoFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.MockType.DETAIL_RPRCO;
	}

	/**
	 * Action type of the most recently bound item, assigned inside bindData in the same expression
	 * that feeds the first switch.
	 */
	private NdDataConst.FrameUserDoType frameUserDoType;

	@Override
	public final <E> void bindData(E data, android.os.Bundle args) {
		super.bindData(data, args);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// Both sizes are dp converted to pixels and rounded to nearest by adding 0.5 before
		// truncation: at density 2.0, 38 dp gives 76.5 and becomes 76 px, and 100 dp gives 200 px.
		params.height = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 38, dm) + 0.5);
		params.width = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, dm) + 0.5);

		// Stays null when data is not a style-7 item, so setFormContent then receives null with
		// the same params.
		LinearLayout layout = null;
		if (data instanceof ProtocolData.PortalItem_BaseStyle) {
			ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) data;

			if (item instanceof ProtocolData.PortalItem_Style7) {
				ProtocolData.PortalItem_Style7 baseItem = (ProtocolData.PortalItem_Style7) item;

				// 文本与图标的间距
				int margin = (int) (TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics()) + 0.5);

				layout = new LinearLayout(getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				// An href that ActionHelper recognises as an action gets the bordered background
				// and other hrefs get the plain one; the outer cases below replace it.
				layout.setBackgroundResource(ActionHelper
						.isActionHref(baseItem.href) ? R.drawable.bg_hd_border
								: R.drawable.bg_hd);

				addBottomLine((View) layout, View.GONE);

				TextView countView = new TextView(getContext());
				countView.setTextColor(getResources().getColor(R.color.black));
				countView.setGravity(Gravity.CENTER);
				countView.setSingleLine(true);

				// Parsed once and reused by both switches; the reward-guide check further down
				// parses the href again.
				NdDataConst.FrameUserDoType actionType = (frameUserDoType = ActionHelper
						.getFrameUserDoType(baseItem.href));
				boolean bRightBorder;

				switch (actionType) {
				case COMMEND:
				case SNOOTY:
					// Size 0 suppresses any text, so the view shows only its background drawable,
					// which also sets its minimum size.
					countView.setTextSize(0);
					// The like icon switches to the liked variant when the bound data flags an
					// existing up-vote.
					if (getBoolData("data_comment_has_up_vote", false)) {
						countView
								.setBackgroundResource(R.drawable.bg_comment_like);
					} else {
						countView.setBackgroundResource(R.drawable.icon_like);
					}
					// bRightBorder is only passed on to ItemClickListener; the like-style cases
					// set it true and the rest false.
					bRightBorder = true;
					break;
				case REVERT_COMMENT:
					countView.setTextSize(0);
					countView.setBackgroundResource(R.drawable.icon_reply);
					bRightBorder = false;
					break;
				case REWARD_COMMENT:
				case PYH_REWARD:
					countView.setTextSize(18);
					countView.setText(R.string.comment_reward);
					bRightBorder = false;
					break;
				case PYH_COMMENT:
					countView.setTextSize(18);
					countView.setText(R.string.viewall_comment20);
					bRightBorder = false;
					break;
				case PYH_COMMEND:
					countView.setTextSize(0);
					countView.setBackgroundResource(R.drawable.hd_like);
					addBottomLine(countView, View.GONE);
					bRightBorder = true;
					// The selected state gives hd_like its voted look, and disabling the tile
					// stops it delivering touch clicks, so a second up-vote cannot be sent from
					// it.
					boolean hasUpVote = getBoolData("data_pyh_comment_has_up_vote", false);
					countView.setSelected(hasUpVote);
					layout.setEnabled(!hasUpVote);
					break;
				case OUTER_COMMENT:
					countView.setTextSize(0);
					countView.setBackgroundResource(R.drawable.icon_reply);
					// The outer cases override the href-based background chosen above.
					layout.setBackgroundResource(R.drawable.act_third);
					bRightBorder = false;
					break;
				case OUTER_UP:
					countView.setTextSize(0);
					if (getBoolData("data_comment_has_up_vote", false)) {
						countView
								.setBackgroundResource(R.drawable.bg_comment_like);
					} else {
						countView.setBackgroundResource(R.drawable.icon_like);
					}
					layout.setBackgroundResource(R.drawable.act_third);
					bRightBorder = true;
					break;
				default:
					countView.setTextSize(0);
					// The image loads asynchronously through drawablePullover into countView via
					// ImageLoadCallback; without a loader or an image URL the view is hidden, so
					// only the caption shows.
					if(drawablePullover != null && !TextUtils.isEmpty(baseItem.img)){
						drawablePullover.pullDrawable(null, baseItem.img, new ImageLoadCallback(this, countView));
					}else{
						countView.setVisibility(View.GONE);
					}
					bRightBorder = false;
					break;
				}

				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Leaves a 4 dp gap between the first view and the caption.
				itemParams.rightMargin = margin;
				layout.addView(countView, itemParams);

				TextView typeView = new TextView(getContext());
				typeView.setTextColor(getResources().getColor(R.color.black));
				typeView.setGravity(Gravity.CENTER);
				typeView.setSingleLine(true);
				typeView.setEllipsize(TextUtils.TruncateAt.END);

				// Outer types use a 16 sp caption and every other type 18 sp; the caption is
				// single-line and ellipsized at its end when it overflows.
				switch (actionType) {
				case OUTER_COMMENT:
				case OUTER_UP:
					typeView.setTextSize(16);
					break;
				default:
					typeView.setTextSize(18);
					break;
				}
				typeView.setText(baseItem.caption);
				layout.addView(typeView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				layout.setOnClickListener(new ItemClickListener(this, layout,
						countView, bRightBorder, typeView, baseItem));

				// 打赏评论的引导未显示过时，延时显示引导
				if (ActionHelper.getFrameUserDoType(baseItem.href) == NdDataConst.FrameUserDoType.REWARD_COMMENT
						&& !GuideHelper
								.hasShown(GuideKey.reward_comment)) {
					// Runs only for REWARD_COMMENT, not PYH_REWARD, and only until the guide key
					// is marked shown. The message fires 500 ms later with this tile as its
					// target, after layout has had a chance to give it a screen position.
					new DelayHandler(this, layout).sendEmptyMessageDelayed(0,
							500);
				}
			}
		}

		setFormContent(layout, params);
	}

	@Override
	public final <E> void clearData(E data, Bundle args) {
	}

	// 在锚点视图位置上方弹出打赏评论引导
	static void showRewardCommentGuide(MockTabRprcoFormView formView, View anchor) {
		// Only a StyleActivity host can show the guide; any other activity leaves it unshown and
		// the key unset.
		Activity activity = formView.getActivity();
		if (activity instanceof StyleActivity) {
			StyleActivity styleActivity = (StyleActivity) activity;
			View guideView = null;

			RelativeLayout guideLayout = new RelativeLayout(styleActivity);
			guideLayout.setBackgroundColor(0xA5000000);
			if (anchor != null) {
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				// A zero or negative coordinate, such as an anchor not yet on screen, skips the
				// guide.
				if (location[0] > 0 && location[1] > 0) {
					int screenWidth = styleActivity.getWindowManager().getDefaultDisplay().getWidth();
					View rootView = ((BaseStyleActivity) styleActivity).getRootView();
					int anchorBottom = location[1] + anchor.getMeasuredHeight();
					// The anchor's bottom must lie above the root view's height and more than 140
					// dp below the top. Otherwise nothing is shown and the key stays unset, so a
					// later bind can try again.
					if (rootView != null && rootView.getHeight() > anchorBottom
							&& anchorBottom > DensityUtil.dipToPx(140.0F)) {
						int offset = DensityUtil.dipToPx(3.5F);

						ImageView arrowView = new ImageView(styleActivity);
						arrowView.setImageResource(2130838703);
						RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						// Pins the arrow's right edge offset px past the anchor's right edge. With
						// screen 1080, anchor x 800, width 200 and offset 7, the margin is 73,
						// putting the arrow's right edge at 1007 against the anchor's 1000; its
						// top sits offset px above the anchor.
						arrowParams.rightMargin = screenWidth - anchor.getMeasuredWidth() - location[0] - offset;
						arrowParams.topMargin = location[1] - offset;
						guideLayout.addView(arrowView, arrowParams);

						ImageView tipView = new ImageView(styleActivity);
						tipView.setImageResource(2130838704);
						RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// If the tip image is wider than the space left of the anchor's right
						// edge, right-aligning it would push it off the left side, so it is
						// left-aligned instead.
						if (DrawableSizeUtil.getSize(2130838704).width > anchor.getMeasuredWidth() + location[0]) {
							tipParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						} else {
							tipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							tipParams.rightMargin = screenWidth - anchor.getMeasuredWidth() - location[0] - offset;
						}
						// The tip starts just below the arrow by adding the arrow drawable's
						// height to the arrow's top.
						tipParams.topMargin = location[1] - offset + DrawableSizeUtil.getSize(2130838703).height;
						guideLayout.addView(tipView, tipParams);

						// Marked shown only once the overlay has actually been built.
						GuideHelper.setShown(GuideKey.reward_comment);
						guideView = guideLayout;
					}
				}
			}

			if (guideView != null) {
				// A full-screen focusable popup centred over the activity root.
				PopupWindow popupWindow = new PopupWindow(guideView,
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
				popupWindow.showAtLocation(styleActivity.getRootView(), Gravity.CENTER, 0, 0);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// Focus lets the overlay receive key events; both listeners get the popup so that
				// a tap or a key can close it.
				guideView.setFocusable(true);
				guideView.setFocusableInTouchMode(true);
				guideView.setOnClickListener(new GuideDismissClickListener(formView, popupWindow));
				guideView.setOnKeyListener(new GuideDismissKeyListener(formView, popupWindow));
			}
		}
	}
}
