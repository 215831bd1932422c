/*
 * Renders one Style17 portal item as an inflated article page, with title, subtitle and author
 * line in text views and the HTML body in a WebView whose styling depends on screen size. onBind
 * builds that view from a whole form through createLayout or from one item through createItemView,
 * then adds it as full-width, wrap-height content. createItemView also writes the up-vote flag and
 * the title into the attached StyleLayout's data. recycle detaches and destroys the WebView before
 * the base class recycles.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ImageSize;
import com.tormelin.common.view.HtmlTextHelper;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.ValueUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;

public class StylePyhFormView extends FormView {
	int contentWidth;

	/** 容器 */
	private LinearLayout container;

	/** 内容描述 */
	private WebView webView;

	View headerView;

	public StylePyhFormView(Context context) {
		super(context);
	}

	public StylePyhFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.PYH_CONTENT;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <E> void onBind(E data, Bundle extInfo) {
		super.onBind(data, extInfo);
		// Screen width minus 30 dp, computed again on each bind.
		contentWidth = ImageSize.getInstance().width - DensityUtil.dp2px(30.0F);

		// 绑定item
		View item = null;

		if (data != null) {
			if (data instanceof ProtocolData.PortalForm) {
				item = createLayout((ProtocolData.PortalForm) data);
			} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {
				ProtocolData.PortalItem_BaseStyle portalItem = (ProtocolData.PortalItem_BaseStyle) data;
				// index
				extInfo.getInt("data_index");
				extInfo.getInt("data_size");
				if (portalItem != null) {
					// A single item must be a Style17; the cast is not checked first.
					item = createItemView((ProtocolData.PortalItem_Style17) portalItem);
				}
			}
		}

		addContent(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建布局
	 */
	private View createLayout(ProtocolData.PortalForm data) {
		container = null;
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
		}
		if (data != null && data.style == NdDataConst.FormStyle.PYH_CONTENT.value && data.dataItemList != null
				&& !data.dataItemList.isEmpty()) {
			int count = data.dataItemList.size();
			// Entries before the first Style17 are skipped, and the break after it means the form
			// shows at most one item and ignores the rest.
			for (int j = 0; j < count; j++) {
				ProtocolData.PortalItem_BaseStyle protocol = data.dataItemList.get(j);

				if (protocol == null || !(protocol instanceof ProtocolData.PortalItem_Style17)) {
					continue;
				}

				ProtocolData.PortalItem_Style17 _protocol = (ProtocolData.PortalItem_Style17) protocol;
				// 加入布局
				LinearLayout parent = container;
				View child = createItemView(_protocol);
				if (parent != null && child != null) {
					parent.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				// 退出
				break;
			}
		}

		// Returned even when the form doesn't match, as an empty vertical container.
		return container;
	}

	/**
	 * 创建子项
	 */
	private View createItemView(ProtocolData.PortalItem_Style17 protocol) {
		if (protocol == null) {
			return null;
		}
		String extendTitle;
		String content;
		boolean hasUpVote = ValueUtil.BooleanUtil.isTrue(protocol.hasUpVote);

		// 存储信息
		StyleLayout styleLayout = getStyleLayout();
		// The up-vote flag and the title go under fixed keys in the StyleLayout, when one is
		// attached, so other code that shares that layout can read them.
		if (styleLayout != null) {
			styleLayout.putBooleanData("data_pyh_comment_has_up_vote", hasUpVote);
		}

		String title = protocol.title;
		styleLayout = getStyleLayout();

		if (styleLayout != null) {
			styleLayout.putSerializableData("data_pyh_title", title);
		}

		View view = View.inflate(getContext(), R.layout.style17_content1, null);
		// Kept in a field so it can be reached after binding.
		headerView = view.findViewById(R.id.bookshow);
		// 内容标题及效果
		fillTextView(view, R.id.content_title, protocol.title, false);
		// 标题3
		fillTextView(view, R.id.title3, protocol.subTitle, false);
		// 扩展标题
		extendTitle = protocol.extendTitle;

		// The author line stays hidden unless extendTitle has text, which is then rendered as HTML
		// and made visible.
		if (view != null && !TextUtils.isEmpty(extendTitle)) {
			// 获取对象并填充标题
			TextView userName = (TextView) view.findViewById(R.id.user_name);

			if (userName != null) {
				HtmlTextHelper.display(getContext(), userName, extendTitle, null);
				userName.setVisibility(View.VISIBLE);
			}
		}
		// 内容描述
		content = protocol.content;

		if (view != null && !TextUtils.isEmpty(content)) {
			// 获取对象并填充内容
			webView = (WebView) view.findViewById(R.id.txt_content);

			if (webView != null) {
				// 构建网页
				StringBuffer buffer = new StringBuffer();

				// The page is a head with CSS, then a body that holds the item's content as given.
				buffer.append("<head>");
				buffer.append("<style type='text/css'>");

				// 自定义标签样式
				buffer.append(
						"body {margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
				// 按屏幕尺寸添加标签样式
				ImageSize imageSize = ImageSize.getInstance();

				// Screens at least 720 by 1280 px get 21px text with 1.5 line height; anything
				// smaller in either dimension, such as 720 by 1184, gets 18.7px and 1.45.
				if (imageSize.width >= 720 && imageSize.height >= 1280) {
					// This body rule comes after the first one, so wherever both set a property,
					// its values win.
					buffer.append(
							"body {text-indent:2em; font-size:21px; line-height: 1.5; margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
					buffer.append(
							"p {text-indent:2em; font-size:21px; line-height: 1.5; 0px; padding:7.52 0 7.52 0; margin:0 0 0 0 }");
					buffer.append(
							"img {max-width:100%; margin-top: 7px; margin-bottom: 7.5px; margin-left:auto; margin-right:auto; display:block; }");
				} else {
					buffer.append(
							"body {text-indent:2em; font-size:18.7px; line-height: 1.45; margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
					buffer.append(
							"p {text-indent:2em; font-size:18.7px; line-height: 1.45; padding:7.6 0 7.6 0; margin:0 0 0 0 }");
					buffer.append(
							"img {max-width:100%; margin-top: 3px; margin-bottom: 6px; margin-left:auto; margin-right:auto; display:block; }");
				}

				// 结束样式并加入正文
				String data = buffer.append("</style>").append("</head>").append("<body>").append(content)
						.append("</body>").toString();

				// 更新显示
				webView.setVisibility(View.VISIBLE);

				// 加入内容
				webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
				// 设置背景
				webView.setBackgroundColor(getResources().getColor(R.color.style17_txt_content));
				// 禁用滚动条
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);

				// Content is laid out in a single column at high render priority, network images
				// start blocked, and ContentWebClient is attached last.
				WebSettings webSettings = webView.getSettings();

				// 设置适应屏幕
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				// 先阻止网络图片加载
				webSettings.setBlockNetworkImage(true);

				// 设置事件监听
				webView.setWebViewClient(new ContentWebClient(this));
			}
		}

		return view;
	}

	private void fillTextView(View view, int viewId, String str, boolean isTitle) {
		// Does nothing for a null view, an id of 0 or empty text, so the layout's default text
		// stays.
		if (view == null || viewId == 0 || TextUtils.isEmpty(str)) {
			return;
		}
		// 获取对象
		TextView textView = (TextView) view.findViewById(viewId);

		if (textView != null) {
			// 填充数据并执行任务
			new TextLoadTask(this, str, textView, false).execute();
		}
	}

	@Override
	public final <E> void onUnbind(E data, Bundle extInfo) {
	}

	@Override
	public final View findViewAt(int x, int y) {
		// Starts from the container's direct children and goes down through nested groups,
		// shifting the coordinates by each group's left and top, until it reaches a view that is
		// not a group.
		View view = findChildAt(container, x, y);

		while (view != null && view instanceof ViewGroup) {
			x -= view.getLeft();
			y -= view.getTop();

			view = findChildAt(view, x, y);
		}

		return view;
	}

	@Override
	public final void recycle() {
		// The WebView is removed from its parent before destroy() and then cleared, and only while
		// it still has a ViewGroup parent; super.recycle runs in every case.
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(webView);
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		}
		super.recycle();
	}
}
