/*
 * Base for tab forms: it reads and writes keyed values stored on the enclosing StyleLayout and
 * routes a Style7 item's click by the action type parsed from its href. Plain links go to
 * styleClickListener. Every other handled type is started with ActionLauncher together with a
 * result listener built around this form and the views to update. The static helpers apply
 * finished results: toggle selection, up-vote caption and href, and a refreshed comment or chapter
 * entry in StyleDataCache. Up-vote state is shared through the layout key
 * "data_comment_has_up_vote" and through the item's href, which applyUpVoteResult rewrites in
 * place so the next click starts the opposite action.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.changdulib.log.LogUtil;
import com.tormelin.common.ActivityStackManager;
import com.tormelin.common.StyleDataCache;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style17;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.util.data.StyleDataUtil;
import com.tormelin.zone.ndaction.ActionHelper;
import com.tormelin.zone.ndaction.ActionLauncher;
import com.tormelin.zone.style.StyleActivity;

import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 零页tab中所有的表单
 */

public abstract class MockTabBaseFormView extends FormView {

    public MockTabBaseFormView(Context context) {
        super(context);
    }

    public MockTabBaseFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the view from 1.0 to 1.2 about its centre over 300 ms, once, easing in and out.
     * Fill-after is off, so the view snaps back to normal size when it ends. It always returns a
     * new animation, so the null checks at its callers always pass.
     */
    private static Animation createPressAnimation() {
		float duration = 300;
		float apart = 0.2f;
		
		ScaleAnimation animation = new ScaleAnimation(1.0f,
				1.0f + apart, 1.0f, 1.0f + apart,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		animation.setStartOffset(0L);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration((long) (duration));
		animation.setFillAfter(false);
		animation.setRepeatCount(0);
		
		return animation;
	}
    
	/**
	 * Returns 0 when no StyleLayout is attached, and otherwise asks the layout with a default of
	 * 0.
	 */
	protected final int getIntData(String key, int def) {
		int result = 0;
		StyleLayout l = getStyleLayout();
		if (l != null)
			result = l.getIntData(key, 0);
		return result;
	}
	
	/**
	 * Returns false when no StyleLayout is attached, and otherwise asks the layout with a default
	 * of false.
	 */
	protected final boolean getBoolData(String key, boolean def) {
		boolean result = false;
		StyleLayout l = getStyleLayout();
		if (l != null)
			result = l.getBooleanData(key, false);
		return result;
	}
	
	/**
	 * Without a StyleLayout the write is silently dropped, so a later getBoolData also reads
	 * false.
	 */
	private void setBoolData(String key, boolean value) {
		StyleLayout l = getStyleLayout();
		if (l != null)
			l.putBooleanData(key, value);
	}
	
	/**
	 * The stored value is cast to String, so a non-String value under the key throws
	 * ClassCastException; without a layout it returns null.
	 */
	private Serializable getStringData(String key) {
		String result = null;
		StyleLayout l = getStyleLayout();
		if (l != null)
			result = (String) l.getSerializableData(key);
		return result;
	}
	
	protected final void handleStyleClick(View view, View buttonView, boolean comboAnim, TextView captionView, PortalItem_Style7 style) {
		if (isClickDisabled())
			return;
		
		// Everything below depends on this parse. Types not listed fall to default and do nothing.
		NdDataConst.FrameUserDoType action = ActionHelper.parseUserDoType(style.href);
		switch (action) {
		
		// Plain links are not launched here; the href and this form's arguments go to
		// styleClickListener as a widget-button click.
		case NONE:
			if (styleClickListener != null) {
				styleClickListener.onStyleClick(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, style.href, this, arguments);
			}
			break;
		// Flower and egg send their previous state to the action as "1" or "0" and share the same
		// toggle path.
		case FLOWER:
			boolean prevFlower = getBoolData("data_has_flower", false);
			handleToggleAction(view, buttonView, comboAnim, captionView, style, prevFlower);
			break;
		case EGG:
			boolean prevEgg = getBoolData("data_has_egg", false);
			handleToggleAction(view, buttonView, comboAnim, captionView, style, prevEgg);
			break;
			
		// The caption is passed as the action's extra argument, and ChapterResultListener receives
		// captionView to update.
		case CHAPTER:
		case BATCH:
			Context context = getContext();
			if (context != null && context instanceof Activity && style != null) {
				ActionLauncher.launch((Activity) context, style.href, style.caption, null, new ChapterResultListener(this, captionView));
			}
			break;
		case REWARD_COMMENT:
		case PYH_REWARD:
			// The argument sent is the stored int "data_old_panda_restype" turned into text, for
			// example "0" when it is missing.
			String pyhTitle = (String) getStringData("data_pyh_title");
			
			context = getContext();
			if (context != null && context instanceof Activity && style != null) {
				ActionLauncher.launchWithTitle((Activity) context, style.href, String.valueOf(getIntData("data_old_panda_restype", 0)), null, new RewardResultListener(this, captionView), pyhTitle);
			}
			break;
		case REVERT_COMMENT:
		case PYH_COMMENT:
			pyhTitle = (String) getStringData("data_pyh_title");
			openPyhAction(style, pyhTitle, true);
			break;
			
		case COMMEND:
		case SNOOTY:
			// COMMEND and SNOOTY both read the shared comment up-vote flag, while PYH_COMMEND
			// reads its own key.
			boolean prevCommend = getBoolData("data_comment_has_up_vote", false);
			handleCommentAction(view, buttonView, comboAnim, captionView, style, prevCommend);
			break;
		case PYH_COMMEND:
			// The view is disabled before launch and stays disabled until something re-enables it,
			// so it gets no further clicks meanwhile.
			view.setEnabled(false);
			prevCommend = getBoolData("data_pyh_comment_has_up_vote", false);
			handleCommentAction(view, buttonView, comboAnim, captionView, style, prevCommend);
			break;
		case OUTER_COMMENT:
			// The open StyleCommentFormView popup is dismissed before the comment action opens,
			// with directionUp false.
			StyleCommentFormView.dismissPopup();
			pyhTitle = (String) getStringData("data_pyh_title");
			openPyhAction(style, pyhTitle, false);
			break;
		case OUTER_UP: 
			prevCommend = getBoolData("data_comment_has_up_vote", false);
			context = getContext();
			
			Animation animation = createPressAnimation();
			if (animation != null) {
				buttonView.clearAnimation();
				buttonView.startAnimation(animation);
			}
			
			// The button and caption change before the action is launched, based on the previous
			// state. buttonView and captionView are used here without null checks, so callers must
			// supply both for OUTER_UP.
			if (prevCommend) {
				buttonView.setBackgroundResource(R.drawable.zone_mock_tab_up_background);
				captionView.setText(R.string.zone_outer_up_message1);
			} else {
				buttonView.setBackgroundResource(R.drawable.zone_mock_tab_up_background_normal);
				captionView.setText(R.string.zone_outer_up_message2);
			}
			
			if (context != null && context instanceof Activity && style != null) {
				ActionLauncher.launch((Activity) context, style.href, String.valueOf(prevCommend?1:0), null
						, new OuterUpResultListener(this, context, style));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The action gets an empty argument; the previous vote state goes only to
	 * CommendResultListener, which later decides how to update the views.
	 */
	private void handleCommentAction(View view, View buttonView, boolean comboAnim, TextView captionView, PortalItem_Style7 style, boolean hasUpVoted) {
		Context context = getContext();
		if (context != null && context instanceof Activity && style != null) {
			ActionLauncher.launch((Activity) context, style.href, "", null
					, new CommendResultListener(this, context, captionView, view, buttonView, comboAnim, hasUpVoted, style));
		}
	}
	
	private void handleToggleAction(View view, View buttonView, boolean comboAnim, TextView captionView, PortalItem_Style7 style, boolean prevOn) {
		Context context = getContext();
		if (context != null && context instanceof Activity && style != null) {
			ActionLauncher.launch((Activity) context, style.href, String.valueOf(prevOn?1:0), null, new ToggleResultListener(this, captionView, style, view, buttonView, comboAnim));
		}
	}
	
	// Called from the action result listeners once a toggle action has completed.
	static void applyToggleState(MockTabBaseFormView formView, View view, View buttonView, boolean comboAnim, boolean on) {
		// A view that is on is shown selected and disabled, so on=true blocks further clicks and
		// on=false re-enables it; the animation runs only when comboAnim is set.
		if (view != null && buttonView != null) {
			buttonView.setSelected(on);
			view.setEnabled(!on);
			if (comboAnim) {
				Animation animation = createPressAnimation();
				if (animation != null) {
					buttonView.clearAnimation();
					buttonView.startAnimation(animation);
				}
			}
		}
	}
	
	// Called from the action result listeners once an up-vote action has completed;
	// switches the link between the up-vote and cancel actions.
	static void applyUpVoteResult(MockTabBaseFormView formView, View view, View buttonView, TextView captionView, boolean comboAnim, boolean prevUpVoted, PortalItem_Style7 style, String countText) {
		// Sets the caption to the parsed count and flips the stored vote. If prevUpVoted,
		// "actionid=30003" in the href becomes "actionid=30002" and the flag becomes false;
		// otherwise the reverse. A fresh UpVoteClickListener with the rewritten style then
		// replaces any earlier click listener on the view.
		if (view != null && buttonView != null && captionView != null) {
			Animation animation = createPressAnimation();
			if (animation != null) {
				buttonView.clearAnimation();
				buttonView.startAnimation(animation);
			}
			captionView.setText(String.valueOf(StyleDataUtil.parseNumber(countText)));
			if (prevUpVoted) {
				buttonView.setBackgroundResource(R.drawable.zone_mock_tab_up_background_pressed);
				style.href = style.href.replace("actionid=30003", "actionid=30002");
				formView.setBoolData("data_comment_has_up_vote", false);
			} else {
				buttonView.setBackgroundResource(R.drawable.zone_mock_tab_up_background_normal);
				style.href = style.href.replace("actionid=30002", "actionid=30003");
				formView.setBoolData("data_comment_has_up_vote", true);
			}
			view.setOnClickListener(new UpVoteClickListener(formView, buttonView, comboAnim, captionView, style));
		}
	}
	
	/**
	 * The action gets an empty argument and the given title; directionUp goes only to
	 * PyhCommentResultListener.
	 */
	private void openPyhAction(PortalItem_Style7 style, String title, boolean directionUp) {
		Context context = getContext();
		if (context != null && context instanceof Activity && style != null) {
			ActionLauncher.launchWithTitle((Activity) context, style.href, "", null, new PyhCommentResultListener(this, directionUp), title);
		}
	}
	
	// Stores the changed value for the first comment or chapter item of the page and refreshes the list below.
	static void refreshCommentItem(MockTabBaseFormView formView, StyleLayout layout, String key, int value) {
		// Runs only when item_position is above 0, so position 0 and the missing default -1 both
		// skip. Groups are scanned in order, and only the first style of each group's first form
		// counts. The first Style9 or Style17 found is cached under its ID and the method returns,
		// so at most one entry is written per call.
		if (layout != null && formView.getIntValue("item_position", -1) > 0) {
			Response_8001 response = layout.getResponse();
			if (response != null) {
				ArrayList<StyleHelper.FormGroup> entities = StyleHelper.buildGroups(response);
				if (entities != null && !entities.isEmpty()) {
					int size = entities.size();
					for (int i = 0; i < size; i++) {
						StyleHelper.FormGroup entity = entities.get(i);
						if (entity != null) {
							PortalForm form;
							if (entity.forms != null && !entity.forms.isEmpty() && entity.forms.size() > 0) {
								form = entity.forms.get(0);
							} else {
								form = null;
							}
							if (form != null) {
								PortalItem_BaseStyle style = StyleDataUtil.getStyle(form, 0);
								if (style instanceof PortalItem_Style9) {
									String commentID = ((PortalItem_Style9) style).commentID;
									Bundle bundle = new Bundle();
									bundle.putString("command_id", commentID);
									try {
										// If putInt throws, the error is logged and the bundle is
										// still cached with only command_id.
										bundle.putInt(key, value);
									} catch (Exception e) {
										LogUtil.e(e);
									}
									StyleDataCache.getInstance().put(commentID, bundle);
									// Only Style9 entries refresh a screen: the activity at stack
									// index 1 reloads if it is a StyleActivity or SidebarActivity.
									BaseActivity activity = ActivityStackManager.getInstance().getActivity(1);
									if (activity instanceof StyleActivity) {
										((StyleActivity) activity).setLoadingState(false, true);
									} else if (activity instanceof SidebarActivity) {
										((SidebarActivity) activity).onStyleRefresh(false, true);
									}
									return;
								}
								if (style instanceof PortalItem_Style17) {
									String chapterID = ((PortalItem_Style17) style).chapterID;
									Bundle bundle = new Bundle();
									bundle.putString("command_id", chapterID);
									try {
										bundle.putInt(key, value);
									} catch (Exception e) {
										LogUtil.e(e);
									}
									StyleDataCache.getInstance().put(chapterID, bundle);
									return;
								}
							}
						}
					}
				}
			}
		}
	}
}
