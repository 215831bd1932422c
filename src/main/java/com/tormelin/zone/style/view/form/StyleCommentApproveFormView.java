/*
 * Lists who approved a comment: each style-16 item of a COMMENT_APPROVE form becomes a padded row.
 * Each row's text view joins the approvers' titles with '、', colours them through HTML font tags
 * and appends a caption or continuation suffix. bindData registers the view with FormHelper under
 * key 1, and release unregisters it. onApproveResult handles a result code of 1 by reading the
 * first row's displayed text back, toggling the current session user's name in that list and
 * rewriting the text. With UpdateMode.NONE the row container is rebuilt on bind; other modes keep
 * it and append new rows after the existing ones.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.adapter.FormHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;
import com.tormelin.zone.style.view.UpdateMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 评论点赞类型
 */
public class StyleCommentApproveFormView extends FormView implements ApproveCallback{

	/**
	 * Container of the rows; it persists across binds unless updateMode is NONE, and
	 * onApproveResult reads from it.
	 */
	private LinearLayout commentLayout;
	/**
	 * Id given to every row's approver text view; findViewById returns the first match in the
	 * tree, so updates touch the first row.
	 */
	private final int approveViewId = 101;
	public StyleCommentApproveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public StyleCommentApproveFormView(Context context) {
		this(context, null);
	}

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.COMMENT_APPROVE;
    }

    @Override
	public final <E> void bindData(E data, Bundle args) {
		LinearLayout layout = null;
		super.bindData(data, args);
		// Paired with the unregister in release.
		FormHelper.register(1, this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		if (data instanceof ProtocolData.PortalForm) {
			ProtocolData.PortalForm baseForm = (ProtocolData.PortalForm) data;
			
			if (updateMode == UpdateMode.NONE) {
				commentLayout = null;
			}
			if (commentLayout == null) {
				commentLayout = new LinearLayout(getContext());
				commentLayout.setOrientation(LinearLayout.VERTICAL);
			}

			// Rows are added only when the form's style value matches COMMENT_APPROVE and it has
			// items; otherwise the existing or empty container is still set as content.
			if (baseForm != null
						&& baseForm.style == NdDataConst.FormStyle.COMMENT_APPROVE.value
						&& baseForm.dataItemList != null
						&& !baseForm.dataItemList.isEmpty()) {
				for (int i = 0, size = baseForm.dataItemList.size(); i < size; ++i) {
					ProtocolData.PortalItem_BaseStyle item = baseForm.dataItemList.get(i);
					if (item != null) {
						// Null entries and items of other types are skipped.
						if (item instanceof ProtocolData.PortalItem_Style16) {
							View view = this.createItemView((ProtocolData.PortalItem_Style16) item);
							if (commentLayout != null && view != null) {
								commentLayout.addView(view, new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
						}
					}
				}
			}
			layout = commentLayout;
		}
		setFormContent(layout, params);
	}

	@Override
	public final <E> void clearData(E data, Bundle args) {
	}

	@Override
	public final void release(){
		FormHelper.unregister(1, this);
	}

	private View createItemView(ProtocolData.PortalItem_Style16 style16) {
		View baseView = null;
		LinearLayout rootLayout = null;
		if (style16 != null) {
			int padding = DensityUtil.dipToPx(10);
			rootLayout = new LinearLayout(getContext());
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);
			rootLayout.setPadding(padding, padding, padding, padding);

			TextView approveTV = new TextView(getContext());
			approveTV.setId(approveViewId);
			approveTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bg_comment_like),null, null, null);
			approveTV.setCompoundDrawablePadding(DensityUtil.dipToPx(3));

			ArrayList<ProtocolData.PortalItem_Style16_Child> listChild = style16.childList;

			StringBuffer sb = new StringBuffer();
			boolean bNoName = true;

			if (listChild != null) {
				// A non-null empty list shows the no-recommend caption in black, while a null list
				// leaves the text empty with no font tag.
				if(listChild.size() > 0){
					bNoName = false;
					for (int i = 0, len = listChild.size(); i < len; ++i) {
						ProtocolData.PortalItem_Style16_Child child = listChild.get(i);
						if (i == 0) {
							sb.append(child.title);
							continue;
						}
						sb.append("、").append(child.title);
					}
				}else{
					sb.append(getResources().getString(
							R.string.no_recommend_caption));
				}
			}

			// Worked case: titles A and B give '<font color = #00247CBC >A、B</font>'.
			if (sb.length() > 0) {
				if (bNoName) {
					sb.insert(0, "<font color = #000 >");
					sb.append("</font>");
				} else {
					sb.insert(0, "<font color = #00247CBC >");
					sb.append("</font>");
				}
			}

			// A recordCount above the number of listed names means more approvers exist than are
			// shown, so the continuation string is appended, e.g. two names with recordCount 5.
			// Otherwise a non-empty list gets the closing caption.
			if (style16.recordCount > (listChild == null ? 0 : listChild.size())) {
				sb.append(getResources().getString(R.string.recommend_dots));
			}else{
				if(listChild != null && listChild.size() != 0){
					sb.append(getResources().getString(
							R.string.recommend_caption));
				}
			}
			
			approveTV.setText(Html.fromHtml(sb.toString()));
			approveTV.setTextSize(16);
			int approveColor = getResources().getColor(R.color.title_color_gray);
			approveTV.setTextColor(approveColor);
			approveTV.setClickable(false);

			rootLayout.addView(approveTV);
			rootLayout.setClickable(false);
		}
		if (getParentStyleView() != null && style16.childList != null) {
			style16.childList.isEmpty();
		}
		baseView = rootLayout;
		return baseView;
	}

	@Override
	public final void onApproveResult(int returnCode, ProtocolData.PortalForm fData,String approveId) {
		if(returnCode == 1){
			TextView approveTV = (TextView) commentLayout.findViewById(approveViewId);
			String approveTitle = approveTV.getText().toString();
			String spacer = "、";
			// getText returns the rendered text without the font tags, so only the trailing suffix
			// needs removing; the cut is made at its last occurrence.
			if (approveTitle.length() > 0 && approveTitle.contains(getResources().getString(R.string.recommend_dots))) {
				approveTitle = approveTitle.substring(0, approveTitle
						.lastIndexOf(getResources().getString(R.string.recommend_dots)));
			}else if (approveTitle.length() > 0 && approveTitle.contains(getResources().getString(R.string.recommend_caption))) {
				approveTitle = approveTitle.substring(0, approveTitle
						.lastIndexOf(getResources().getString(R.string.recommend_caption)));
			}
			
			// String.split takes a regex, and '、' matches itself literally. Text that is empty
			// after stripping splits into one empty entry, which is dropped next.
			List<String> userList = new ArrayList<String>(Arrays.asList(approveTitle.split(spacer)));
			if (TextUtils.isEmpty(userList.get(0))) {
				userList.remove(0);
			}
			
			String userName = "";
			if(SessionManager.getCurrentSession() != null){
				userName = SessionManager.getCurrentSession().getUserName();
			}
			// The no-recommend placeholder is not a name, so it is removed before toggling.
			if (userList.get(0).contains(getResources().getString(R.string.no_recommend_caption))) {
				userList.remove(0);
			}
			// Toggles the current user: a name already listed is removed and a missing one is put
			// first. With no session, the empty user name is toggled. Example: 'A、B' plus caption
			// with user C becomes 'C、A、B'.
			if (userList.contains(userName)) {
				userList.remove(userName);
			} else {
				userList.add(0, userName);
			}
			
			StyleView driver = getParentStyleView();
			StringBuffer sb = new StringBuffer();
			boolean bNoNameRecommend = true;
			
			if (userList != null) {
				if(userList.size() > 0){
					bNoNameRecommend = false;
					for (int i = 0, size = userList.size(); i < size; ++i) {
						String child = userList.get(i);
						if (i == 0) {
							sb.append(child);
							continue;
						}
						sb.append("、").append(child);
					}
				}else{
					sb.append(getResources().getString(R.string.no_recommend_caption));
				}
			}

			// Same markup rules as createItemView: the placeholder goes in black and names in the
			// blue font tag.
			if (sb.length() > 0) {
				if (bNoNameRecommend) {
					sb.insert(0, "<font color = #000 >");
					sb.append("</font>");
				} else {
					sb.insert(0, "<font color = #00247CBC >");
					sb.append("</font>");
				}
			}

			// Unlike createItemView, which compares recordCount, this suffix uses list size. One
			// to four names get the caption, five or more get the continuation string, and an
			// empty list gets neither.
			if (sb.length() > 0 && (userList.size()) < 5) {
				if ((userList.size()) != 0) {
					sb.append(getResources().getString(R.string.recommend_caption));
				}
			}  else if (sb.length() > 0) {
				sb.append(getResources().getString(R.string.recommend_dots));
			}

			approveTV.setText(Html.fromHtml(sb.toString()));
			
			// When a parent style view exists, its driver and every row are made visible.
			if (driver != null) {
				driver.setDriverVisibility(View.VISIBLE);
				int count = commentLayout.getChildCount();
				for(int i = 0;i<count;i++){
					commentLayout.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
