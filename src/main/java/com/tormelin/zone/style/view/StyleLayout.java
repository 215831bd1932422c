/*
 * Shows a pull-to-refresh list of server-described forms, loads each page by URL through a
 * DataRequestManager, and keeps a stack of earlier pages so a later response can restore their
 * scroll position. Navigation calls such as pushUrl, load and reload go through loadPage, which
 * resolves the URL to a protocol id and passes requestPage a NavRequest carrying a navigation
 * mode. The response returns through PullListener or RestorePullListener into handlePullResult,
 * which updates history and calls applyResponse to rebuild the adapter's groups. A response whose
 * request flag no longer equals currentIndex is not applied. Extra records of a form are paged in
 * by the scroll listener and FormPageLoader, with loadingMore blocking repeat requests, and a
 * per-page Bundle (cacheBundle) is swapped with each restored history state.
 */
package com.tormelin.zone.style.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.ActivityUtils;
import com.tormelin.R;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.LifecycleView;
import com.tormelin.common.view.OnInterceptTouchListener;
import com.tormelin.common.view.Pausable;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.netprotocol.client.PortalClientItem_style82;
import com.tormelin.setting.NetCheckActivity;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.utilfile.netprotocol.ValueConverter;
import com.tormelin.widgets.loading.LoadingView;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.FormHelper;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;
import com.tormelin.zone.adapter.StyleAdapter;
import com.tormelin.zone.adapter.StyleIds;
import com.tormelin.zone.adapter.TopBarItem;
import com.tormelin.zone.adapter.creator.ReadUserDoListener;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReadBtyeNdAction;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.FormRequest;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.url.ActionUrlParser;
import lifecycle.AppLifecycleHelper;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends RefreshGroup for the pull-down header, and implements LifecycleView so that destroy,
 * pause and resume reach the StyleView rows currently on screen.
 */
public class StyleLayout extends RefreshGroup implements LifecycleView
{
	/**
	 * Of these codes, only MODEL_CODE_1 changes behaviour here: autoScrollToForm acts only in that
	 * mode. initFields starts every layout at MODEL_CODE_0.
	 */
	public static final int MODEL_CODE_0 = 0;
	public static final int MODEL_CODE_1 = 1;
	public static final int MODEL_CODE_2 = 2;
	public static final int MODEL_CODE_3 = 3;
	public final static String MODEL_CODE_KEY = "PARAM_MODEL_CODE";

	/**
	 * Optional outer listener. scrollListener forwards every onScroll and onScrollStateChanged
	 * call to it before doing its own work.
	 */
	private AbsListView.OnScrollListener wrapScrollListener;
	/**
	 * Loads further pages of a form. destroy sets it to null, so the load-more path checks it
	 * before each use.
	 */
	private FormPageLoader styleManager;
	/**
	 * Paging state of the form that can load more. More records remain while pageIndex * pageSize
	 * is below recordNum. onPageInfoChanged replaces it and reset clears it.
	 */
	private FormRequest pageInfo;
	private OnInterceptTouchListener interceptTouchListener;

	// 用于连接多个页面之间的数据
	private Bundle cacheBundle;

	/**
	 * Wrapper built in setOnStyleClickListener. It is still null when the constructor's
	 * createAdapter passes it to the adapter.
	 */
	private SuperStyleView.OnStyleClickListener styleClickListener;

	/**
	 * ListView的数据装载器
	 */
	private IDrawablePullover drawablePullover;
	/**
	 * Released in destroy after the adapter is destroyed.
	 */
	private StyleDrawableObserver styleDrawableObserver;
	/**
	 * Must be set through setDataPullover before a page is requested, because requestPage sends
	 * nothing while it is null.
	 */
	private DataRequestManager dataPullover;

	private Bundle arguments;
	private StyleListener styleListener;
	/**
	 * Package-visible. It is created once in initView and refilled from the response groups by
	 * applyResponse and refreshFormData.
	 */
	StyleAdapter adapter;
	private StyleListView listView;
	/**
	 * Optional. reset clears its cache.
	 */
	private ZoneConfigManager styleViewBuilder;
	private HistoryStack historyStack;

	/**
	 * Last applied response. It stays null until the first success, which is why onPullError shows
	 * the full error view rather than a toast on a first-load failure.
	 */
	private ProtocolData.Response_8001 response;
	/**
	 * Index of the page being requested, or -1 for a page kept on the history stack.
	 * handlePullResult applies only a response whose LoadOptions.flag equals it, so starting a
	 * newer request turns the older responses stale.
	 */
	private int currentIndex;
	/**
	 * Index and URL of the page currently shown. pushHistory saves them into the stack before they
	 * take the requested values.
	 */
	private int lastIndex;
	/**
	 * Raised by pushHistory and lowered by popHistoryState. It is read only by describeState.
	 */
	private int layerCount;
	/**
	 * Set by setmHistoryState (the pull-down refresh sets it to null) and returned by
	 * getHistoryState.
	 */
	private HistoryState lastHistory;
	private View errorView;
	/**
	 * Permanent list footer container. updateFooter adds footerView to it or removes it, depending
	 * on whether more records remain.
	 */
	private FrameLayout footerLayout;

	private String currentUrl;
	private String lastUrl;
	private View footerView;
	private FrameLayout.LayoutParams footerParams;

	/**
	 * Cleared by finishLoading after the first load ends, whether it succeeded or failed.
	 */
	private boolean firstLoad = true;
	private int modelCode;
	/**
	 * Set to true once scrollToCommentPosition has jumped to the comment form.
	 */
	public boolean scrolledToComment = false;
	/**
	 * Copied from needLoading in load. requestPage shows the loading view only while it is true.
	 */
	private boolean refreshOnStart = true;
	/**
	 * Request, set through setScrollToCommont, to jump to the comment form after the next applied
	 * response. scrollToCommentPosition consumes it.
	 */
	private boolean scrollToComment;

	/**
	 * Makes autoScrollToForm act only once for the life of this layout.
	 */
	private boolean hasAutoScrolled = false;
	private boolean viewPageDamping = true;
	/**
	 * True from a load-more request until styleManagerListener reports the result. reset also
	 * clears it.
	 */
	private boolean loadingMore = false;
	/**
	 * Taken from the hosting BaseActivity in findLoadingView, or supplied through setLoaddingView.
	 * While it is null, showing or hiding the loading view does nothing.
	 */
	private LoadingView loadingView;
	// 承担恢复任务的回调
	private RestorePullListener restoreListener;

	/**
	 * PullListener handles normal loads. RestorePullListener handles the cache load after state
	 * restore. RefreshPullListener merges tab forms from the in-page refresh action into the shown
	 * response.
	 */
	private PullListener pullListener;
	private RefreshPullListener refreshListener;
	/**
	 * Outside observer. It is told of each successful pull before the response is applied.
	 */
	private DataListener<ProtocolData.Response_8001> styleLayoutPullListener;
	/**
	 * scrollListener runs its load-more check only after this is set, which setScrollReady does.
	 */
	private boolean needsScrollUpdate;

	/**
	 * Non-null from onRestoreInstanceState until the next response. While it is set, requestPage
	 * loads from the cache file through restoreListener, and handlePullResult applies its history.
	 */
	private SavedState savedState;

	/**
	 * scrolling is true during touch scrolls and flings, and flinging only during flings. Both
	 * reset on idle.
	 */
	private boolean scrolling;
	private boolean flinging;

	/**
	 * Passed to NdActionDispatcher for ndaction:readuserdo clicks after its index is set to 1.
	 */
	public ReadUserDoListener styleClickTracker;
	
	/**
	 * 列表底部刷新
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		// The wrapped listener is called first, so it receives every event even while load-more is
		// still disabled.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (wrapScrollListener != null)
			{
				wrapScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			if (!needsScrollUpdate)
			{
				return;
			}

			if (totalItemCount > 0)
			{
				// Example: pageIndex 2, pageSize 20 and recordNum 55 give 40 < 55, so one more
				// page is requested once the last row becomes visible.
				if (pageInfo != null && pageInfo.pageIndex * pageInfo.pageSize < pageInfo.recordNum)
				{
					// Loads once the last item is visible. loadingMore stops repeat requests until
					// the FormPageListener clears it.
					if (firstVisibleItem + visibleItemCount >= totalItemCount && styleManager != null && !loadingMore)
					{
						loadingMore = true;

						styleManager.load(dataPullover, pageInfo, styleManagerListener);
					}
				}
			}
			// Takes the row that StyleListView reports through getMotionView, clears its pressed
			// state so a scroll does not leave it highlighted, and then forgets that row.
			if (listView != null)
			{
				View motionView = listView.getMotionView();
				if (motionView != null)
				{
					if (motionView.isPressed())
					{
						motionView.setPressed(false);
					}
				}

				listView.setMotionView(null);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (wrapScrollListener != null)
			{
				wrapScrollListener.onScrollStateChanged(view, scrollState);
			}

			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					scrolling = false;
					flinging = false;
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				{
					flinging = false;
					scrolling = true;

					// Only a touch scroll sends Changdu.HIDE_ACTION as a local broadcast. Flings
					// and idle states do not.
					Intent intent = new Intent();
					intent.setAction(Changdu.HIDE_ACTION);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				{
					scrolling = true;
					flinging = true;
					break;
				}
				default:
				{
					scrolling = false;
					flinging = false;
					break;
				}
			}

			// On idle, exposure is tracked for the tag stored under style_click_track_position, if
			// there is one.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				Object tag = getTag(R.id.style_click_track_position);
				if (tag != null)
				{//长时间不动需要对此前的曝光点统计
					ExposureTracker.trackExposure(view, tag.toString());
				}
			}
		}

	};

	public StyleLayout(Context context)
	{
		this(context, null);
	}

	public StyleLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * initFields must run before initView, because createAdapter inside initView hands
	 * styleManager to the adapter.
	 */
	public StyleLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initFields(context);
		initView(context);
	}

	/**
	 * Sets the header margin on the RefreshGroup. When paddingTop is true, it also gives the list
	 * that much top padding so rows start below the header, and sets left, right and bottom
	 * padding to 0.
	 */
	public void setHeaderViewMarginTop(int marginTop, boolean paddingTop)
	{
		super.setHeaderViewMarginTop(marginTop);

		if (null != listView && paddingTop)
		{
			listView.setPadding(0, marginTop, 0, 0);
		}
	}

	/**
	 * The plain override passes false, so the list padding is left unchanged.
	 */
	@Override
	public void setHeaderViewMarginTop(int marginTop)
	{
		setHeaderViewMarginTop(marginTop, false);
	}

	public boolean isScrolling()
	{
		return scrolling;
	}

	public boolean isFlinging()
	{
		return flinging;
	}

	/**
	 * 滚动到相应的位置
	 */
	public void scrollToCommentPosition()
	{
		// findCommentPosition also returns 0 when nothing is found, so a comment form at adapter
		// position 0 is handled as if there were none.
		int positon = findCommentPosition();

		if (positon != 0)
		{
			// The row is placed below the list top by the navigation bar height.
			int offset = SmartBarUtils.getNavigationBarHeight(getContext());
			// Jumps only when a jump was requested, and consumes that request so later responses
			// do not jump again.
			if (scrollToComment)
			{
				scrollToComment = false;
				scrolledToComment = true;

				// Header views come before adapter positions in the list, so their count is added
				// to the position.
				listView.setSelectionFromTop(positon + listView.getHeaderViewsCount(), offset);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void scrollToCommentSmooth()
	{
		int positon = findCommentPosition();

		if (positon != 0)
		{
			final int offset = SmartBarUtils.getNavigationBarHeight(getContext());

			// On KitKat and later it smooth-scrolls, then 200 ms later sets the position directly,
			// so the row ends at the offset whatever point the smooth scroll reached.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				listView.smoothScrollToPositionFromTop(positon + listView.getHeaderViewsCount(), offset);
				listView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (null != listView)
						{
							listView.setSelectionFromTop(positon + listView.getHeaderViewsCount(), offset);
						}
					}
				}, 200);
			}
			else
			{
				listView.setSelection(positon + listView.getHeaderViewsCount());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					listView.smoothScrollByOffset(-offset);
				}
			}
		}
	}

	/**
	 * Merges a refresh response into the response already shown. Each shown form with a tab
	 * caption is merged with every incoming tab form of the same caption, and the adapter regroups
	 * once if any merge happened. Errors are ignored, and nothing happens while the adapter is
	 * empty.
	 */
	private class RefreshPullListener implements DataListener<ProtocolData.Response_8001>
	{
		@Override
		public synchronized void onError(int type, int code, LoadOptions options)
		{
		}

		@Override
		public void onException(int protocol, int event, LoadOptions options, Throwable exception)
		{
			DataListenerHelper.dispatchException(this, protocol, event, options, exception);
		}

		@Override
		public synchronized void onPulled(int type, ProtocolData.Response_8001 response,
				LoadOptions options)
		{
			if (listView == null || adapter == null || adapter.getCount() <= 0)
			{
				return;
			}

			boolean changed = false;
			// StyleLayout.this.response is the data on screen. The parameter named response is the
			// incoming data.
			for (ProtocolData.PortalForm form : StyleLayout.this.response.formList)
			{
				if (form != null && !TextUtils.isEmpty(form.tabButtonCaption))
				{
					// The match compares caption values. tabButtonCaption only decides which forms
					// take part in the match.
					String tabButtonCaption = form.caption;
					for (ProtocolData.PortalForm dataForm : response.formList)
					{
						if (dataForm != null && !TextUtils.isEmpty(dataForm.tabButtonCaption)
								&& dataForm.caption.equals(tabButtonCaption))
						{
							FormHelper.mergeForm(form, dataForm);
							changed = true;
						}
					}
				}
			}

			if (changed)
			{
				adapter.group();
			}
		}
	}

	/**
	 * Normal page load. On success it runs onPullSuccess, then the store and page lifecycle hooks,
	 * then shows any server errMsg as a toast. On failure it goes to onPullError.
	 */
	private class PullListener implements DataListener<ProtocolData.Response_8001>
	{

		@Override
		public synchronized void onError(int type, int code, LoadOptions options)
		{
			onPullError(type, code, options);
		}

		@Override
		public void onException(int protocol, int event, LoadOptions options, Throwable exception)
		{
			DataListenerHelper.dispatchException(this, protocol, event, options, exception);
		}

		@Override
		public synchronized void onPulled(int type, ProtocolData.Response_8001 response,
				LoadOptions options)
		{
			onPullSuccess(type, response, options);

			// The store hook runs only when the host is BookStoreActivity, the same condition
			// under which loadPage calls onStoreLoadStart.
			if (getContext() instanceof BookStoreActivity)
			{
				AppLifecycleHelper.onStoreLoaded();
			}

			AppLifecycleHelper.onPageLoaded();

			if (response != null && !TextUtils.isEmpty(response.errMsg))
			{
				ToastUtil.showMessage(response.errMsg);
			}
		}
	}

	/**
	 * 恢复历史回调
	 */
	private class RestorePullListener implements DataListener<ProtocolData.Response_8001>
	{

		@Override
		public synchronized void onError(int type, int code, LoadOptions options)
		{
			// Cleared first, so the reload goes through the normal network path and not the cache
			// restore path again.
			savedState = null;

			// 不行就重来一次
			reload(true, false);
		}

		@Override
		public void onException(int protocol, int event, LoadOptions options, Throwable exception)
		{
			DataListenerHelper.dispatchException(this, protocol, event, options, exception);
		}

		@Override
		public synchronized void onPulled(int type, ProtocolData.Response_8001 response,
				LoadOptions options)
		{
			// Applies the cached page first. If the cache is marked overdue, it then starts a
			// fresh reload with the loading view.
			onPullSuccess(type, response, options);
			// Cleared before the overdue reload below, because while savedState is set requestPage
			// would take the cache restore path again.
			savedState = null;

			if (options != null && options.isOverdue)
			{// 生存时间控制
				reload(true, false);
			}

			if (response != null && !TextUtils.isEmpty(response.errMsg))
			{
				ToastUtil.showMessage(response.errMsg);
			}
		}
	}

	/**
	 * 参数控制
	 */
	protected static class NavRequest extends LoadOptions
	{
		/**
		 * state is a history state to restore in the modes other than PUSH and RESET, and args
		 * holds the page arguments. forceReset becomes scrollToTop in handlePullResult, and
		 * clearHistory makes applyResponse clear the page bundle.
		 */
		public HistoryState state;
		public Bundle args;
		public NavMode mode;
		public boolean forceReset;
		public boolean clearHistory;

		/**
		 * The flag is the page index, which handlePullResult compares with currentIndex.
		 */
		public NavRequest(int flag)
		{
			super(flag);
		}

		public static NavRequest obtain(int flag, Bundle bundle, NavMode mode, HistoryState state, boolean forceReset, boolean clearHistory)
		{
			NavRequest result = new NavRequest(flag);
			result.args = bundle;
			result.mode = mode;
			result.state = state;
			result.forceReset = forceReset;
			result.clearHistory = clearHistory;

			return result;
		}

		/**
		 * Returns null when there are no args or the name is empty.
		 */
		public String getArgument(String name)
		{
			return args != null && !TextUtils.isEmpty(name) ? args.getString(name) : null;
		}

		@Override
		public String toString()
		{
			return "";
		}

		/**
		 * PUSH saves the shown page into history. RESET captures the current state and then clears
		 * paging and the adapter. NONE and GO_BACK restore the request's state, or else one taken
		 * from the stack.
		 */
		public static enum NavMode
		{
			NONE, PUSH, RESET, GO_BACK
		}
	}

	/**
	 * 用于页面状态跳转临时保存的数据类
	 */
	public static class HistoryState implements Parcelable
	{

		/**
		 * index and url identify a page. position is the first visible row and offset is its top
		 * in pixels. bundle is the page's cacheBundle, and views holds per-row Bundles taken from
		 * adapter.viewStates.
		 */
		public int index;
		public String url;
		public int position;
		public int offset;
		public Bundle bundle;
		public SparseArray<Object> views;

		/**
		 * Returns null for an empty url, so callers check the result before using it.
		 */
		public static HistoryState of(int index, String url, int position, int yOffset)
		{
			HistoryState result = null;
			if (!TextUtils.isEmpty(url))
			{
				result = new HistoryState();
				result.url = url;

				result.index = index;
				result.position = position;
				result.offset = yOffset;
			}

			return result;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public String toString()
		{
			StringBuffer result = new StringBuffer();
			result.append("index: ").append(index);
			result.append(", url: ").append(url);

			result.append(", position: ").append(position);
			result.append(", y: ").append(offset);

			return result.toString();
		}

		/**
		 * The write order must match the read order in the Parcel constructor.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeInt(index);
			out.writeString(url);

			out.writeInt(position);
			out.writeInt(offset);

			out.writeBundle(bundle);
			out.writeSparseArray(views);
		}

		public HistoryState()
		{
		}

		public HistoryState(Parcel in)
		{
			index          = in.readInt();
			url            = in.readString();
			position       = in.readInt();
			offset         = in.readInt();
			bundle         = in.readBundle();
			// The class loader is given so the Bundle values in views can be read back.
			views          = in.readSparseArray(getClass().getClassLoader());
		}

		public final static Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>()
		{
			@Override
			public HistoryState createFromParcel(Parcel in)
			{
				return new HistoryState(in);
			}

			@Override
			public HistoryState[] newArray(int size)
			{
				return new HistoryState[size];
			}
		};

	}

	/**
	 * 历史状态顺序结构
	 */
	protected static class HistoryStack
	{
		/**
		 * -1 means empty. push and pop move it, while put and clear leave it unchanged.
		 */
		private int topIndex = -1;

		/**
		 * Two key ranges share this array. push and pop use toKey(topIndex), which is topIndex +
		 * 1000. put and get use the key they are given, which StyleLayout passes as page index +
		 * 1. After two pushes, keys 1000 and 1001 hold the states and topIndex is 1.
		 */
		private SparseArray<HistoryState> states;

		public HistoryStack()
		{
			states = new SparseArray<HistoryState>();
		}

		/**
		 * Removes the entries but keeps topIndex, so isEmpty can still be false afterwards. pop
		 * then returns null without moving the top.
		 */
		public void clear()
		{
			if (states != null)
			{
				states.clear();
			}
		}

		public int toKey(int index)
		{
			return index + 1000;
		}

		public int nextIndex()
		{
			return topIndex + 1;
		}

		public int getTopIndex()
		{
			return topIndex;
		}

		/**
		 * Moves the top down only when an entry exists at the top key.
		 */
		public HistoryState pop()
		{
			HistoryState result = null;
			if (states != null && !isEmpty())
			{
				result = states.get(toKey(topIndex));
				if (result != null)
				{
					states.delete(toKey(topIndex));
					--topIndex;
				}
			}

			return result;
		}

		/**
		 * Uses the key as given, with no toKey offset.
		 */
		public HistoryState get(int index)
		{
			return states != null ? states.get(index) : null;
		}

		/**
		 * Pre-increments the top, so the first push lands at toKey(0), which is 1000.
		 */
		public void push(HistoryState node)
		{
			if (states != null && node != null)
			{
				states.put(toKey(++topIndex), node);
			}
		}

		public void put(int index, HistoryState node)
		{
			if (states != null && node != null)
			{
				states.put(index, node);
			}
		}

		public boolean isEmpty()
		{
			return topIndex < 0;
		}
	}

	public static interface ListReadyListener
	{
		void onListReady(AbsListView listView);
	}

	/**
	 * 界面回调
	 */
	public static interface StyleListener
	{
		/**
		 * onLoaded follows each applied response. onFailed receives null when a load fails before
		 * anything has been shown.
		 */
		void onLoaded(ProtocolData.Response_8001 response);

		void onFailed(ProtocolData.Response_8001 response);
	}

	/**
	 * Maps a page index to its key for put and get, so index 0 maps to 1 and index 2 to 3. Pages
	 * with index -1 use push and pop instead.
	 */
	public int toStackIndex(int index)
	{
		return index + 1;
	}

	/**
	 * Records the request as current before sending it, so responses for any earlier request are
	 * dropped in handlePullResult.
	 */
	private void loadPage(int pageIndex, String url, Bundle bundle, NavRequest.NavMode mode, boolean refresh, boolean hideList, boolean forceReset, boolean clearHistory)
	{
		currentIndex = pageIndex;
		currentUrl   = url;

		if (getContext() instanceof BookStoreActivity)
		{
			AppLifecycleHelper.onStoreLoadStart();
		}

		// The options flag carries the page index. The state is null here because PUSH and RESET
		// work out their history when the response arrives.
		final LoadOptions loadOptions      = NavRequest.obtain(currentIndex, bundle, mode, null, forceReset, clearHistory);

		// When resolve returns true, the callback sends the request with the action's own URL and
		// content values. When it returns false, the action id is parsed directly from the URL.
		if (!NdActionDispatcher.resolve(currentUrl, new ReadBtyeNdAction.ActionCallback()
		{

			@Override
			public boolean onAction(int action, NdActionBase.NdActionUrl actionUrl)
			{
				if (actionUrl != null)
				{
					requestPage(action, actionUrl.getUrl(), loadOptions, actionUrl.toContentValues(), refresh, hideList);
				}

				return true;
			}

		}))
		{
			requestPage(ActionUrlParser.parseActionId(currentUrl), currentUrl, loadOptions, null, refresh, hideList);
		}
	}

	private void openPage(int pageIndex, String url, NavRequest.NavMode mode, boolean refresh, boolean hideList)
	{
		openPageWithFlags(pageIndex, url, mode, refresh, hideList, true, false);
	}

	private void openPageWithFlags(int pageIndex, String url, NavRequest.NavMode mode, boolean refresh,
			boolean hideList, boolean forceReset, boolean clearHistory)
	{
		loadPage(pageIndex, url, null, mode, refresh, hideList, forceReset, clearHistory);
	}

	/**
	 * Nothing is sent for protocol -1, an empty URL or a missing dataPullover. The cache file path
	 * depends on the protocol and the content values.
	 */
	private void requestPage(int protocol, String protocolUrl, LoadOptions options, ContentValues values, boolean refresh, boolean hideList)
	{
		if (protocol != -1 && !TextUtils.isEmpty(protocolUrl) && dataPullover != null)
		{
			String cacheFile = dataPullover.getCacheFilePath(RefreshType.ACT, protocol, null, values, ProtocolData.Response_8001.class);

			// After a state restore the page is loaded with its cache file through
			// restoreListener, and the loading view is hidden rather than shown.
			if (savedState != null)
			{
				finishLoading();
				dataPullover.loadAsync(RefreshType.ACT, protocol,
						ProtocolData.Response_8001.class, options, cacheFile, true, restoreListener);
			}
			else
			{
				if (refreshOnStart)
				{
					showLoading(hideList);
				}

				switch (protocol)
				{
					// Protocols 5001 and 5002 send the search key from the arguments, URL-encoded
					// as a Keyword body. A missing key or an encoding failure is caught and leaves
					// the body null.
					case 5001:
					case 5002:
					{
						Bundle args = getArguments();

						String sekey = args == null ? "" : args.getString("searchkey");
						byte[] bytes = null;

						try
						{
							bytes = SyncDataUtil.buildBody(new SyncDataUtil.ContentParam("Keyword", URLEncoder.encode(sekey, "UTF-8")));
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}

						dataPullover.loadAsyncFromBytes(RefreshType.ACT, protocol, UrlUtil.formatUrl(protocolUrl),
								ProtocolData.Response_8001.class, options, cacheFile, pullListener, bytes);
						break;
					}
					default:
					{
						// Every other protocol loads with the cache, passing the refresh flag on.
						dataPullover.loadAsyncWithCache(RefreshType.ACT, protocol, UrlUtil.formatUrl(protocolUrl),
								ProtocolData.Response_8001.class, options, cacheFile, pullListener, refresh);
						break;
					}
				}
			}
		}
	}

	/**
	 * PUSH mode, without refresh, with forceReset true and clearHistory false.
	 */
	public void pushPage(int pageIndex, String url, boolean hideList)
	{
		openPage(pageIndex, url, NavRequest.NavMode.PUSH, false, hideList);
	}

	public void pushPageWithArgs(String url, Bundle bundle, boolean refresh, boolean hideList, boolean forceReset, boolean clearHistory)
	{
		loadPage(-1, url, bundle, NavRequest.NavMode.PUSH, refresh, hideList, forceReset, clearHistory);
	}

	/**
	 * Index -1 marks the page as one kept on top of the history stack.
	 */
	public void pushUrl(String pageUrl, boolean hideList)
	{
		pushPage(-1, pageUrl, hideList);
	}

	public void pushUrlWithFlags(String pageUrl, boolean refresh, boolean hideList, boolean forceReset, boolean clearHistory)
	{
		openPageWithFlags(-1, pageUrl, NavRequest.NavMode.PUSH, refresh, hideList, forceReset, clearHistory);
	}

	/**
	 * Snapshots the shown page (lastIndex and lastUrl), not the one being requested. Example: row
	 * 5 scrolled 30 px above the list top gives position 5 and offset -30. The offset stays 0 when
	 * the first child is not VISIBLE, and the result is null before any page has been shown.
	 */
	public HistoryState buildHistoryState()
	{
		HistoryState state = null;

		if (!TextUtils.isEmpty(lastUrl))
		{
			int y        = 0;
			int position = 0;

			if (listView != null && listView.getChildCount() > 0)
			{
				position     = listView.getFirstVisiblePosition();
				View child  = listView.getChildAt(0);

				if (child != null && View.VISIBLE == child.getVisibility())
				{
					y  = child.getTop();
				}
			}

			state = HistoryState.of(lastIndex, lastUrl, position, y);
			if (state != null)
			{
				state.bundle = cacheBundle;
			}
		}

		return state;
	}

	/**
	 * Adds the adapter's per-row view states, for saving the instance state.
	 */
	public HistoryState buildSavedHistory()
	{
		HistoryState state = buildHistoryState();

		if (state != null && adapter != null)
		{
			state.views = toObjectArray(adapter.viewStates);
		}

		return state;
	}

	public HistoryState getHistoryState()
	{
		return lastHistory;
	}

	/**
	 * Restores the saved row and offset, or goes to the top when state is null.
	 */
	public void setHistoryState(HistoryState state)
	{
		if (state != null && listView != null)
		{
			listView.setSelectionFromTop(state.position, state.offset);
			return;
		}

		if (listView != null)
		{
			listView.setSelectionFromTop(0, 0);
		}
	}

	public void notifyDataChanged()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets needsScrollUpdate, which enables load-more in scrollListener. reset and onScrollEnable
	 * both call it.
	 */
	private void setScrollReady(boolean ready)
	{
		needsScrollUpdate = true;
	}

	/**
	 * Stops the refresh header and the loading view in every case. With data already shown it only
	 * shows a toast. Otherwise the error view covers the empty page and the listener gets
	 * onFailed(null).
	 */
	public void onPullError(int protocol, int event, LoadOptions options)
	{
		completeRefresh();
		finishLoading();
		if (response != null)
		{
			ToastUtil.showResource(R.string.tip_net_process);
		}
		else
		{
			showError();

			if (styleListener != null)
			{
				styleListener.onFailed(null);
			}
		}
	}

	/**
	 * The outside listener sees the raw response before handlePullResult changes history and the
	 * adapter.
	 */
	public void onPullSuccess(int protocol, ProtocolData.Response_8001 response,
							  LoadOptions options)
	{
		if (this.styleLayoutPullListener != null)
		{
			this.styleLayoutPullListener.onPulled(protocol, response, options);
		}

		handlePullResult(protocol, response, options);
	}

	/**
	 * Keys under which putPandaData writes into cacheBundle.
	 */
	public final static String DATA_NUM_FLOWER            = "data_num_flower";
	public final static String DATA_NUM_EGG               = "data_num_egg";
	public final static String DATA_NUM_HAS_FLOWER        = "data_has_flower";
	public final static String DATA_NUM_HAS_EGG           = "data_has_egg";
	public final static String DATA_OLD_PANDA_RESTYPE     = "data_old_panda_restype";

	/**
	 * Closes the refresh header first, so the header closes even for a stale response.
	 */
	public void handlePullResult(int flag, ProtocolData.Response_8001 response,
								 LoadOptions options)
	{
		completeRefresh();

		// A stale response, whose flag differs from currentIndex, skips history and apply, but
		// loading and the error view are still hidden below.
		if (options != null && options.flag == currentIndex)
		{
			boolean scrollToTop = true;
			boolean clearHistory = false;

			HistoryState state = null;
			if (options instanceof NavRequest)
			{
				NavRequest navRequest = (NavRequest) options;

				clearHistory = navRequest.clearHistory;
				// A non-NavRequest keeps scrollToTop true. For a NavRequest, forceReset true
				// restores the state's position and false jumps to the top in applyResponse.
				scrollToTop  = navRequest.forceReset;

				NavRequest.NavMode mode = ((NavRequest) options).mode;
				// An indexed page reuses the state saved under its key, while a -1 page gets none.
				// pushHistory then saves the page being left. layerCount changes by 0 for an
				// indexed push and by +1 for a -1 push.
				if (mode == NavRequest.NavMode.PUSH)
				{
					if (currentIndex >= 0)
					{
						state = popHistoryState();
					}

					pushHistory();
				}
				else if (mode == NavRequest.NavMode.RESET)
				{
					// captureHistoryState stores the current position, then reset empties the
					// stack, so only the returned state survives. For an indexed page capture
					// returns null, and the list goes to the top.
					state = captureHistoryState();
					reset(scrollToTop);
					if (adapter != null)
					{
						adapter.clear();
					}
				}
				else
				{
					// Uses the state carried by the request, or else one from the stack. The
					// requested page becomes the shown one without the old one being saved.
					if ((state = navRequest.state) != null)
					{
						lastIndex = currentIndex;
						lastUrl   = currentUrl;
					}
					else
					{
						state = popHistoryState();
						lastIndex = currentIndex;
						lastUrl = currentUrl;

					}
				}
			}

			// A state saved by onSaveInstanceState overrides the state chosen by the mode, and it
			// is used only once.
			if (savedState != null && savedState.history != null)
			{
				state       = savedState.history;
				savedState  = null;
			}

			applyResponse(response, state, scrollToTop, clearHistory);
		}

		finishLoading();
		hideError();
	}

	/**
	 * Saves the shown page. A -1 page goes on top of the stack, and an indexed page goes under key
	 * index + 1. Example: leaving page 2 stores its state under key 3, which a later PUSH of index
	 * 2 reads back through popHistoryState.
	 */
	private void pushHistory()
	{
		if (historyStack != null && !TextUtils.isEmpty(lastUrl))
		{
			HistoryState current = buildHistoryState();

			if (lastIndex < 0)
			{
				historyStack.push(current);
			}
			else
			{
				historyStack.put(toStackIndex(lastIndex), current);
			}
		}

		// The requested page becomes the shown page even when nothing was saved.
		lastIndex = currentIndex;
		lastUrl   = currentUrl;

		++layerCount;
	}

	/**
	 * For a -1 page it replaces the top of the stack with a fresh snapshot and returns it. For an
	 * indexed page it stores the snapshot under index + 1 and returns null. buildHistoryState
	 * describes the page currently shown.
	 */
	private HistoryState captureHistoryState()
	{
		if (historyStack != null && !TextUtils.isEmpty(currentUrl))
		{
			HistoryState state = buildHistoryState();
			if (currentIndex < 0)
			{
				historyStack.pop();
				historyStack.push(state);
				return state;
			}

			historyStack.put(toStackIndex(currentIndex), state);
		}

		return null;
	}

	/**
	 * A -1 page pops the top. An indexed page reads its key without removing it. layerCount drops
	 * in both cases, even when there is no stack.
	 */
	public HistoryState popHistoryState()
	{
		HistoryState next = null;

		if (historyStack != null)
		{
			if (currentIndex < 0)
			{
				next = historyStack.pop();
			}
			else
			{
				next = historyStack.get(toStackIndex(currentIndex));
			}
		}

		--layerCount;

		return next;
	}

	private void applyResponse(ProtocolData.Response_8001 response, HistoryState state, boolean scrollToTop, boolean clearBundle)
	{
		// The response must not be null. If it names a focus form, that name is replaced by the
		// form selected in the first group now shown. Example: selectedIndex 1 of forms [A, B]
		// sets focusFormName to B's formName.
		if (!StringUtil.isEmpty(response.focusFormName) && adapter != null)
		{
			try
			{
				ArrayList<StyleHelper.FormGroup> groups = adapter.getGroups();
				if (groups != null && groups.size() > 0)
				{
					int pos = groups.get(0).selectedIndex;
					ArrayList<ProtocolData.PortalForm> forms = groups.get(0).getForms();
					if (forms != null && forms.size() > pos)
					{
						response.focusFormName = forms.get(pos).formName;
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		// Stored before the listener is told, so getResponse already returns the new response
		// inside onLoaded.
		this.response = response;
		if (this.styleListener != null)
		{
			this.styleListener.onLoaded(response);
		}

		SparseArray<Bundle> views = null;

		// A restored state brings back its page's cacheBundle and row view states. Without one,
		// the current bundle stays in use.
		if (state != null)
		{
			cacheBundle = state.bundle;
			views = toBundleArray(state.views);
		}

		// Clears the bundle now in use, which after a restore is the restored page's bundle.
		if (clearBundle)
		{
			cacheBundle.clear();
		}

		boolean scrolledToForm = false;
		if (adapter != null)
		{
			adapter.clear();
			// Row states start empty when none were restored, because toBundleArray returns null
			// for an empty or null array.
			adapter.viewStates = views == null ? new SparseArray<Bundle>() : views;

			// Empty system-message forms are removed and the search key is bound before the groups
			// are built.
			removeEmptyForms(this.response);
			bindSearchKey(this.response.formList);

			ArrayList<StyleHelper.FormGroup> groups = StyleHelper.buildGroups(this.response);
			adapter.setGroups(groups);
			adapter.notifyDataSetChanged();

			scrolledToForm = autoScrollToForm(groups);
		}

		// The comment jump runs 120 ms later, after the adapter has been filled above.
		if (scrollToComment)
		{
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					scrollToCommentPosition();
				}
			}, 120);
		}

		// If autoScrollToForm did not move the list, scrollToTop true restores the state's
		// position (the top when state is null) and false goes to the top.
		if (!scrolledToForm && listView != null)
		{
			if (scrollToTop)
			{
				setHistoryState(state);
			}
			else
			{
				listView.setSelectionFromTop(0, 0);
			}
		}

		Object tag = getTag(R.id.style_click_track_position);
		if (tag != null)
		{//长时间不动需要对此前的曝光点统计
			ExposureTracker.trackExposure(this, tag.toString());
		}
	}

	/**
	 * 自动滚动到相应的页签
	 */
	private boolean autoScrollToForm(ArrayList<StyleHelper.FormGroup> groups)
	{
		// Acts only in MODEL_CODE_1 and only the first time groups arrive. It returns true even
		// when no target is found, and then selects row 0.
		if (modelCode != MODEL_CODE_1)
		{
			return false;
		}

		if (null != groups && !groups.isEmpty())
		{
			if (null != listView && !hasAutoScrolled)
			{
				hasAutoScrolled = true;

				int currPosition = 0;
				boolean done = false;
				int size = groups.size();
				// Walks the groups in order. A SIGN_IN form that needs sign-in stops the whole
				// search at its group. A reward button stops only its own group, so a later group
				// can still move the target. Example: [reward, sign-in] ends at 1 and [sign-in,
				// reward] at 0. DETAIL_WEB forms store their panda data as they are passed.
				for (int index = 0; index < size; ++index)
				{
					if (done)
					{
						break;
					}

					StyleHelper.FormGroup group = groups.get(index);

					if (group == null)
					{
						continue;
					}

					ArrayList<ProtocolData.PortalForm> forms = group.getForms();
					if (forms == null || forms.isEmpty())
					{
						continue;
					}

					int count = forms.size();
					// 本组内已找到目标，继续查找后面的组
					boolean formFound = false;
					for (int i = 0; i < count; i++)
					{
						if (done || formFound)
						{
							break;
						}

						ProtocolData.PortalForm dataForm = forms.get(i);
						if (null == dataForm)
						{
							continue;
						}

						switch (NdDataConst.FormStyle.toFormStyle(dataForm.style))
						{
							case DETAIL_WEB:
							{
								putPandaData(dataForm.dataItemList);
								break;
							}
							case SIGN_IN:
							{
								if (NdDataHelper.needSignIn())
								{//找到一次就跳出
									done = true;
									// The target is a group index, and it is used directly as the
									// list position in setSelection.
									currPosition = index;
								}
								break;
							}
							case OPT_WIDGET_BUTTON:
							{
								if (hasDetailReward(dataForm.dataItemList))
								{
									formFound = true;
									currPosition = index;
								}
								break;
							}
							default:
							{
								break;
							}
						}
					}

				}

				// Posted, so the selection is made once the new groups set above are in the list.
				final int _p = currPosition;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						listView.setSelection(_p);
					}
				});

				return true;
			}
		}
		return false;
	}

	/**
	 * 是详情页奖励按钮
	 */
	private boolean hasDetailReward(ArrayList<ProtocolData.PortalItem_BaseStyle> items)
	{
		// Looks only at the first item: true when it is a PortalItem_Style7 whose mockType equals
		// DETAIL_COMMENT_REWARD's value.
		if(items != null && items.size() > 0)
		{
			ProtocolData.PortalItem_BaseStyle item = items.get(0);
			if(item != null)
			{
				if(item instanceof ProtocolData.PortalItem_Style7)
				{
					ProtocolData.PortalItem_Style7 style7 = (ProtocolData.PortalItem_Style7)item;
					if(style7.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD.value)
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Copies the counts and flags of a first item of type PortalItem_Style8 into cacheBundle under
	 * the DATA_ keys, replacing old values. Any other first item leaves the bundle unchanged.
	 */
	private void putPandaData(ArrayList<ProtocolData.PortalItem_BaseStyle> items)
	{
		if (null == items || items.isEmpty())
		{
			return;
		}

		ProtocolData.PortalItem_BaseStyle baseStyle = items.get(0);
		ProtocolData.PortalItem_Style8 style8 = null;
		if (baseStyle != null && baseStyle instanceof ProtocolData.PortalItem_Style8)
		{
			style8 = (ProtocolData.PortalItem_Style8) baseStyle;
		}
		if (style8 != null)
		{
			putIntData(DATA_NUM_FLOWER, ValueConverter.toInt(style8.flowerNum));
			putIntData(DATA_NUM_EGG, ValueConverter.toInt(style8.eggNum));
			putBooleanData(DATA_NUM_HAS_FLOWER, ValueConverter.toBoolean(style8.hasFlower));
			putBooleanData(DATA_NUM_HAS_EGG, ValueConverter.toBoolean(style8.hasEgg));
			putSerializableData(StyleLayout.DATA_OLD_PANDA_RESTYPE, Integer.valueOf(style8.oldPandaResType));
		}
	}

	/**
	 * Keeps only Bundle values. It returns null rather than an empty array for null or empty
	 * input.
	 */
	private SparseArray<Bundle> toBundleArray(SparseArray<Object> array)
	{
		SparseArray<Bundle> result  = null;
		if (array != null && array.size() > 0)
		{
			result = new SparseArray<Bundle>();

			int size = array.size();
			for (int i = 0; i < size; ++i)
			{
				int             key       = array.keyAt(i);
				Object          value     = array.get(key);
				if (value != null && value instanceof Bundle)
				{
					result.put(key, (Bundle) value);
				}
			}
		}

		return result;
	}

	/**
	 * Converts the other way for parceling and drops null values. It returns null for empty input.
	 */
	private SparseArray<Object> toObjectArray(SparseArray<Bundle> array)
	{
		SparseArray<Object> result  = null;
		if (array != null && array.size() > 0)
		{
			result = new SparseArray<Object>();

			int size = array.size();
			for (int i = 0; i < size; ++i)
			{
				int             key       = array.keyAt(i);
				Bundle          value     = array.get(key);
				if (value != null)
				{
					result.put(key, value);
				}
			}
		}

		return result;
	}

	/**
	 * Shows the footer only while more records remain. Example: pageIndex 3, pageSize 20 and
	 * recordNum 60 give 60 >= 60, so the footer is removed. The child count check keeps the footer
	 * from being added twice.
	 */
	private void updateFooter(FormRequest pageInfo)
	{
		if (footerLayout == null || footerView == null || footerParams == null)
		{
			return;
		}

		if (pageInfo == null || pageInfo.pageIndex * pageInfo.pageSize >= pageInfo.recordNum)
		{
			// 移除脚步
			if (footerLayout.getChildCount() > 0)
			{
				footerLayout.removeView(footerView);
			}
		}
		else
		{
			if (footerLayout.getChildCount() <= 0)
			{
				footerLayout.addView(footerView, footerParams);
			}
		}
	}

	/**
	 * The footer is updated only if the loaded info is still the one in use, compared by
	 * reference. loadingMore is cleared on every outcome, so the next scroll to the bottom can
	 * load again.
	 */
	private FormPageLoader.FormPageListener styleManagerListener = new FormPageLoader.FormPageListener()
	{
		@Override
		public void onPageLoaded(FormRequest pageInfo, ProtocolData.PortalForm portalForm)
		{
			if (pageInfo == StyleLayout.this.pageInfo)
			{
				updateFooter(pageInfo);
			}

			loadingMore = false;
		}

		@Override
		public void onFailed(FormRequest pageInfo)
		{
			loadingMore = false;
			ToastUtil.showResource(R.string.network_error);
		}
	};

	/**
	 * Clickable, so touches on it are consumed and do not reach the list below. Reload hides it
	 * and reloads with the loading view, and the second button opens NetCheckActivity.
	 */
	private void initErrorView()
	{
		errorView = View.inflate(getContext(), R.layout.layout_error, null);
		errorView.setClickable(true);

		Button reloadbtn = (Button) errorView.findViewById(R.id.reloadbtn);
		reloadbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				// When AppUtil.isClickAllowed refuses the click, it is dropped but still reported
				// to the analytics helper.
				if(!AppUtil.isClickAllowed(v.hashCode(), 1000))
				{
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				hideError();
				reload(true, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}

		});

		Button btNetCheck = (Button) errorView.findViewById(R.id.bt_net_check);
		btNetCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				if(!AppUtil.isClickAllowed(v.hashCode(), 1000))
				{
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				Intent intent = new Intent(getContext(), NetCheckActivity.class);
				getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// Starts GONE. hideError later uses INVISIBLE, which keeps its layout space.
		errorView.setVisibility(View.GONE);
		addView(errorView);
	}

	public void showError()
	{
		if (errorView != null)
		{
			errorView.setVisibility(View.VISIBLE);
		}
	}

	public void hideError()
	{
		if (errorView != null)
		{
			errorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only a BaseActivity host supplies a loading view. Otherwise it stays null unless
	 * setLoaddingView is called.
	 */
	private void findLoadingView()
	{
		Activity activity = ActivityUtils.getActivity(this);

		if (activity instanceof BaseActivity)
		{
			loadingView = ((BaseActivity) activity).getLoadingView();
		}
	}

	private void initFields(Context context)
	{
		styleManager = FormPageLoader.create();
		historyStack = new HistoryStack();

		cacheBundle = new Bundle();
		modelCode = MODEL_CODE_0;

		restoreListener = new RestorePullListener();
		pullListener = new PullListener();
		refreshListener = new RefreshPullListener();

		styleClickTracker = new ReadUserDoListener(this);
	}

	/**
	 * Builds the list with its footer container and scroll listener, then the error view, then the
	 * adapter. The footer is added before setAdapter.
	 */
	private void initView(Context context)
	{
		super.initRefreshHeader();
		super.setMode(3);

		setOnHeaderViewRefreshListener(refreshGroupListener);

		footerLayout = new FrameLayout(getContext());
		footerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		footerView = View.inflate(getContext(), R.layout.meta_footer, null);

		View view = View.inflate(getContext(), R.layout.layout_stylelistview, null);
		if (view != null && view instanceof StyleListView)
		{
			listView = (StyleListView) view;
		}
		else
		{
			listView = new StyleListView(context);
		}

		// Rows moved to the scrap heap are paused here. pause and resume below reach only the rows
		// on screen.
		listView.setRecyclerListener(new AbsListView.RecyclerListener()
		{

			@Override
			public void onMovedToScrapHeap(View view)
			{
				if (view instanceof Pausable)
				{
					((Pausable) view).onPause();
				}
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(listView, params);
		// A transparent selector, no divider and no fading edge, so the rows draw their own look.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.addFooterView(footerLayout);
		listView.setScrollingCacheEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setOnScrollListener(scrollListener);

		initErrorView();
		findLoadingView();

		adapter = createAdapter();
		listView.setAdapter(adapter);
	}

	private StyleAdapter createAdapter()
	{
		// When called from the constructor, dataPullover and styleClickListener are still null.
		// setDataPullover and setOnStyleClickListener hand the real ones to this adapter later.
		StyleAdapter adapter = new StyleAdapter(getContext(), DrawablePulloverHolder.getPullover(), listView);
		adapter.setOnStyleClickListener(styleClickListener);
		adapter.setPageLoader(styleManager);

		// 注入下载器
		adapter.setDataPullover(dataPullover);

		adapter.setStyleLayout(this);// 与View关联起来

		return adapter;
	}

	/**
	 * A pull-down clears lastHistory and reloads without the loading view, since the header
	 * already shows progress.
	 */
	private RefreshGroup.RefreshListener refreshGroupListener = new RefreshGroup.RefreshListener()
	{
		@Override
		public void onRefresh()
		{
			setmHistoryState(null);
			reload(false, false);
		}

		@Override
		public void onScrollChanged(int l)
		{
		}
	};

	/**
	 * 加载或重置页面
	 */
	public void load(boolean needLoading, boolean needExit, boolean needCleanHistory, String[] replaces, String[] removeds)
	{
		// Reopens the current URL, rebuilt, in RESET mode. needLoading shows the loading view and
		// becomes forceReset, and needExit becomes clearHistory.
		if (needLoading)
		{
			showInitialLoading();
		}

		refreshOnStart = needLoading;

		String url = currentUrl;

		// When "?regex" is present, "regex&" is removed and the "?" stays. For example,
		// "p?x=1&y=2" with "x=1" becomes "p?y=2". In the other cases "&regex" is removed.
		if (!TextUtils.isEmpty(url) && removeds != null && removeds.length > 0)
		{
			for (String regex : removeds)
			{
				if (!TextUtils.isEmpty(regex))
				{
					if (url.indexOf("?" + regex) != -1)
					{
						url = url.replace(regex + "&", "");
					}
					else if (url.indexOf("&" + regex) != -1)
					{
						url = url.replace("&" + regex, "");
					}
					else if (url.matches(".+&" + regex + ".+"))
					{
						// Reached only when neither "?regex" nor "&regex" appears literally, so
						// regex is matched here as a pattern.
						url = url.replaceAll("&" + regex, "");
					}
				}
			}

		}

		if (replaces != null && replaces.length > 0)
		{
			StringBuffer newUrl = new StringBuffer(url);

			int length = replaces.length;
			for (int i = 0; i < length; i++)
			{
				// 添加新过滤参数
				String replace = replaces[i];
				// Each entry is inserted as "&entry" before the last character of the URL as it
				// was before any insert. Example: "p?a=1/" with ["b=2"] becomes "p?a=1&b=2/". With
				// two entries both go in at the same index, so the second ends up before the
				// first.
				newUrl.insert(url.length() - 1, "&" + replace);
			}

			url = newUrl.toString();
		}

		// Keeps the current index and forces a refreshed load with the list left visible.
		openPageWithFlags(currentIndex, url, NavRequest.NavMode.RESET, true, false, needLoading, needExit);
	}

	/**
	 * Cancels paging loads, forgets the page info, removes the footer, empties the history stack
	 * and clears the builder cache.
	 */
	public final void reset(boolean resetPosition)
	{
		if (styleManager != null)
		{
			styleManager.cancelAll();
		}

		loadingMore = false;
		pageInfo = null;
		setScrollReady(false);

		if (footerLayout.getChildCount() > 0)
		{
			footerLayout.removeView(footerView);
		}

		if (historyStack != null)
		{
			historyStack.clear();
		}

		if (styleViewBuilder != null)
		{
			styleViewBuilder.clearCache();
		}
	}

	public void restoreState(Parcelable p)
	{
		onRestoreInstanceState(p);
	}

	public Parcelable saveState()
	{
		return onSaveInstanceState();
	}

	/**
	 * The outside listener gets the first chance to take the touch stream away from the list.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (interceptTouchListener != null && interceptTouchListener.onInterceptTouch(event))
		{
			return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 恢复状态
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only keeps the state. It takes effect at the next requestPage, which loads from the
		// cache, after which handlePullResult applies its history.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		savedState = ss;
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		// The saved history includes the per-row view states.
		SavedState ss = new SavedState(super.onSaveInstanceState());

		ss.history = buildSavedHistory();

		return ss;
	}

	/**
	 * history is written after the superclass fields, and the Parcel constructor reads it in the
	 * same order.
	 */
	public static class SavedState extends View.BaseSavedState
	{
		HistoryState history;

		public SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeParcelable(history, flags);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};

		@SuppressWarnings("unused")
		public SavedState(Parcel in)
		{
			super(in);

			history = in.readParcelable(getClass().getClassLoader());
		}
	}

	protected View getTouchTarget(ViewGroup v, MotionEvent event)
	{
		return listView;
	}

	public void reload(boolean needLoading, boolean needMimic)
	{
		load(needLoading, needMimic, false, null, null);
	}

	public void loadWithParams(boolean needLoading, boolean needMimic, String[] replaces)
	{
		load(needLoading, needMimic, false, replaces, null);
	}

	public void loadWithParamsAndRemoves(boolean needLoading, boolean needMimic, String[] replaces, String[] removeds)
	{
		load(needLoading, needMimic, false, replaces, removeds);
	}

	public void showInitialLoading()
	{
		showLoading(false);
	}

	/**
	 * Does nothing while the pull header is refreshing. Otherwise it disables pull-to-refresh
	 * until finishLoading and can hide the list.
	 */
	public void showLoading(boolean hideList)
	{
		if (isRefreshing())
		{
			return;
		}

		setRefreshEnable(false);

		if (loadingView != null)
		{
			loadingView.show();
		}

		if (hideList && listView != null)
		{
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-enables pull-to-refresh and makes the list visible again even if showLoading hid it.
	 */
	public void finishLoading()
	{
		setRefreshEnable(true);
		firstLoad = false;

		if (loadingView != null)
		{
			loadingView.hide();
		}

		if (listView != null)
		{
			listView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isLoading()
	{
		return loadingView == null ? false : loadingView.isShowing();
	}

	/**
	 * A null view is ignored, so the current loading view stays.
	 */
	public void setLoaddingView(LoadingView loadingView)
	{
		if (loadingView != null)
		{
			this.loadingView = loadingView;
		}
	}

	/**
	 * Cancels paging and drops the loader, destroys the StyleView rows on screen, then the
	 * adapter, then releases the drawable observer.
	 */
	@Override
	public void destroy()
	{
		if (styleManager != null)
		{
			styleManager.cancelAll();
			styleManager = null;
		}

		if (listView != null && listView.getChildCount() > 0)
		{
			int childs = listView.getChildCount();

			for (int i = 0; i < childs; ++i)
			{
				View child = listView.getChildAt(i);
				if (child != null && child instanceof StyleView)
				{
					((StyleView) child).destroy();
				}
			}
		}

		if (adapter != null)
		{
			adapter.destroy();
		}

		if (styleDrawableObserver != null)
		{
			styleDrawableObserver.release();
		}
	}

	@Override
	public void pause()
	{
		if (listView != null && listView.getChildCount() > 0)
		{
			int childs = listView.getChildCount();

			for (int i = 0; i < childs; ++i)
			{
				View child = listView.getChildAt(i);
				if (child != null && child instanceof StyleView)
				{
					((StyleView) child).pause();
				}
			}
		}
	}

	@Override
	public void resume()
	{
		if (listView != null && listView.getChildCount() > 0)
		{
			int childs = listView.getChildCount();

			for (int i = 0; i < childs; ++i)
			{
				View child = listView.getChildAt(i);
				if (child != null && child instanceof StyleView)
				{
					((StyleView) child).resume();
				}
			}
		}
	}

	/**
	 * 判断系统弹框消息窗是否为空，是的话，删除此项
	 */
	public void removeEmptyForms(ProtocolData.Response_8001 response)
	{
		// For WIN_MESSAGE forms, removes items that are a lone <br> or have none of innerHtml,
		// title, subTitle, href and introduce. A form left with no items, or that had none, is
		// removed. Every item in such a form is cast to PortalItem_Style5.
		if (response == null || response.formList == null)
		{
			return;
		}

		// Removals are collected and applied after the loops, so the lists are not changed while
		// they are being iterated.
		List<ProtocolData.PortalForm> removeForms = new ArrayList<ProtocolData.PortalForm>();
		List<ProtocolData.PortalItem_BaseStyle> itemStyles = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
		for (ProtocolData.PortalForm weForm : response.formList)
		{
			if(weForm.style == NdDataConst.FormStyle.WIN_MESSAGE.value)
			{
				if(weForm.dataItemList != null && weForm.dataItemList.size() > 0)
				{
					itemStyles.clear();
					for(ProtocolData.PortalItem_BaseStyle dataItem : weForm.dataItemList)
					{
						ProtocolData.PortalItem_Style5 itemStyle5 = (ProtocolData.PortalItem_Style5)dataItem;
						// Example: an innerHtml of " <br> " trims to <br>, so the item is removed
						// even if it has a title.
						if(itemStyle5.innerHtml != null && "<br>".equals(itemStyle5.innerHtml.trim()))
						{
							itemStyles.add(itemStyle5);
							continue;
						}

						boolean hasInnerHtml = !TextUtils.isEmpty(itemStyle5.innerHtml)&& !"<br>".equals(itemStyle5.innerHtml.trim());
						boolean hasTitle = !TextUtils.isEmpty(itemStyle5.title);
						boolean hasSubTitle = !TextUtils.isEmpty(itemStyle5.subTitle);
						boolean hasHref = !TextUtils.isEmpty(itemStyle5.href);
						boolean hasIntroduce = !TextUtils.isEmpty(itemStyle5.introduce);

						//5个属性都没有，删除
						if(!hasInnerHtml && !hasTitle && !hasSubTitle && !hasHref && !hasIntroduce){
							itemStyles.add(itemStyle5);
						}

					}

					if(itemStyles.size() > 0)
					{
						weForm.dataItemList.removeAll(itemStyles);
						itemStyles.clear();
					}
				}

				if(weForm.dataItemList == null || weForm.dataItemList.size() == 0)
				{//dataItem已经删除完后，删除此form
					removeForms.add(weForm);
				}
			}
		}

		response.formList.removeAll(removeForms);
	}

	/**
	 * 描述数据装载器的当前状态
	 */
	public String describeState(int position)
	{
		// Reports current index, layer count and the given position.
		final String               COMMA     = ", ";
		StringBuffer result    = new StringBuffer();

		result.append("cIndex=").append(currentIndex).append(COMMA);
		result.append("layer=").append(layerCount).append(COMMA);
		result.append("position=").append(position);

		return result.toString();
	}

	/**
	 * Holds a single listener, so both add methods below replace the previous one.
	 */
	public void setStyleListener(StyleListener listener)
	{
		this.styleListener = listener;
	}

	public void addStyleListener(StyleListener listener)
	{
		setStyleListener(listener);
	}

	public void addStyleLayoutListener(StyleListener listener)
	{
		setStyleListener(listener);
	}

	/**
	 * Opens the page of the url as the first page.
	 */
	public void load(String url, boolean hideList)
	{
		pushUrl(url, hideList);
	}

	/**
	 * Loads the page again, with the loading view when animated.
	 */
	public void refresh(boolean animation, boolean readerAnimation)
	{
		reload(animation, false);
	}

	/**
	 * Draws the rows again from the data held.
	 */
	public void update()
	{
		notifyDataChanged();
	}

	/**
	 * The drawables cache of the page's rows; it is released with the page.
	 */
	public void setStyleDrawableObserver(StyleDrawableObserver observer)
	{
		this.styleDrawableObserver = observer;
	}

	/**
	 * Space above the first row of the page.
	 */
	public void setFristStyleViewTopPandding(int padding)
	{
		listView.setPadding(listView.getPaddingLeft(), padding, listView.getPaddingRight(), listView.getPaddingBottom());
	}

	/**
	 * Rows report paging here. onScrollEnable turns on load-more, and onPageInfoChanged makes the
	 * given info the paging state and updates the footer.
	 */
	private SuperStyleView.OnFormPageListener styleViewListener = new SuperStyleView.OnFormPageListener()
	{

		@Override
		public void onScrollEnable(boolean enable)
		{
			setScrollReady(enable);
		}

		@Override
		public void onPageInfoChanged(FormRequest info)
		{
			pageInfo = info;

			updateFooter(pageInfo);
		}

	};

	/**
	 * Takes the paging of the page's forms: the footer and the loading of more pages follow it.
	 */
	public SuperStyleView.OnFormPageListener getFormPageListener()
	{
		return styleViewListener;
	}

	public void setStyleViewBuilder(ZoneConfigManager styleViewBuilder)
	{
		this.styleViewBuilder = styleViewBuilder;
	}

	/**
	 * Every data accessor works on cacheBundle, which applyResponse swaps for a restored page's
	 * bundle, so the values belong to the page shown.
	 */
	public boolean getBooleanData(String key, boolean defaultValue)
	{
		return this.cacheBundle != null ? this.cacheBundle.getBoolean(key, defaultValue) : defaultValue;
	}

	/**
	 * Writes only when replace is true or the key is absent.
	 */
	public void putSerializableDataOnce(String key, Serializable value, boolean replace)
	{
		if (this.cacheBundle != null && (replace || !containsData(key)))
		{
			this.cacheBundle.putSerializable(key, value);
		}
	}

	public void removeData(String key)
	{
		if (this.cacheBundle != null)
		{
			this.cacheBundle.remove(key);
		}
	}

	public void clearData()
	{
		if (this.cacheBundle != null)
		{
			this.cacheBundle.clear();
		}
	}

	public boolean containsData(String key)
	{
		return this.cacheBundle != null ? this.cacheBundle.containsKey(key) : false;
	}

	public int getIntData(String key, int defaultValue)
	{
		return this.cacheBundle != null ? this.cacheBundle.getInt(key, defaultValue) : defaultValue;
	}

	public void putIntDataOnce(String key, int value, boolean replace)
	{
		if (this.cacheBundle != null && (replace || !containsData(key)))
		{
			this.cacheBundle.putInt(key, value);
		}
	}

	public void putBooleanDataOnce(String key, boolean value, boolean replace)
	{
		if (this.cacheBundle != null && (replace || !containsData(key)))
		{
			this.cacheBundle.putBoolean(key, value);
		}
	}

	public final void putIntData(String key, int value)
	{
		putIntDataOnce(key, value, true);
	}

	public final void putBooleanData(String key, boolean value)
	{
		putBooleanDataOnce(key, value, true);
	}

	public final void putSerializableData(String key, Serializable value)
	{
		putSerializableDataOnce(key, value, true);
	}

	public final Serializable getSerializableData(String key)
	{
		return this.cacheBundle != null ? this.cacheBundle.getSerializable(key) : null;
	}

	public View getListView()
	{
		return listView;
	}

	public void setFirstLoad(boolean firstLoad)
	{
		this.firstLoad = firstLoad;
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener interceptTouchListener)
	{
		this.interceptTouchListener = interceptTouchListener;
	}

	/**
	 * The adapter already exists after construction and receives the same manager.
	 */
	public void setDataPullover(DataRequestManager pullover)
	{
		this.dataPullover = pullover;
		adapter.setDataPullover(pullover);
	}

	/**
	 * Registers scrollListener with pauseOnscroll.
	 */
	public void setDrawablePullover(IDrawablePullover drawablePullover)
	{
		this.drawablePullover = drawablePullover;
		drawablePullover.pauseOnscroll(listView, scrollListener);
	}

	public void setWrapScrollListener(AbsListView.OnScrollListener wrapScrollListener)
	{
		this.wrapScrollListener = wrapScrollListener;
	}

	/**
	 * Wraps the outer listener. Some tags are handled here and never reach it; the rest go first
	 * to StyleHelper.handleAction and reach the outer listener only if that returns false.
	 */
	public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener styleClickListener)
	{
		SuperStyleView.OnStyleClickListener outter = styleClickListener;
		this.styleClickListener = new SuperStyleView.OnStyleClickListener()
		{
			@Override
			public void onStyleClick(NdDataConst.FormStyle type, String tag, View view, Bundle params)
			{
				// url is the tag passed through keepString and is matched against the ndaction
				// prefixes. The web check and the fallback use the raw tag.
				String url = ZoneConfigManager.keepString(tag);
				if (type == NdDataConst.FormStyle.TOP_TXT && url.indexOf("ndaction:refresh") == 0)
				{
					// A TOP_TXT "ndaction:refresh(X)" requests X with protocol 7001 through
					// refreshListener. Example: "ndaction:refresh(abc)" loses its prefix and last
					// character, leaving "abc".
					String urlsub = url.replace("ndaction:refresh(", "");
					urlsub = urlsub.substring(0, urlsub.length() - 1);
					dataPullover.loadAsyncWithCache(RefreshType.ACT, 7001, urlsub,
							ProtocolData.Response_8001.class, null, null, refreshListener, true);
					return;
				}
				else if (tag.startsWith("www.") || tag.startsWith("http:"))
				{
					if (tag.startsWith("www."))
					{
						tag = "http://" + tag;
					}
					Intent intent = new Intent(getContext(), ShowInfoBrowserActivity.class);
					intent.putExtra("code_visit_url", UrlUtil.toVisitUrl(getContext(), tag));
					getContext().startActivity(intent);
					return;
				}
				else if (url.indexOf("ndaction:readuserdo") == 0)
				{
					// Without an Activity, this branch does not return and falls through to
					// handleAction.
					styleClickTracker.index = 1;

					Activity activity = ActivityUtil.findActivity(StyleLayout.this);
					if (activity != null)
					{
						NdActionDispatcher.execute(activity, url, "", null, styleClickTracker);
						return;
					}
				}
				else if (url.indexOf("ndaction:readbyte18") == 0) {
					// The resolved action's raw URL is passed to the outer listener, and this
					// branch always returns.
					NdActionDispatcher.resolve(url, new ReadBtyeNdAction.ActionCallback() {
						@Override
						public boolean onAction(int action, NdActionBase.NdActionUrl actionUrl) {

							String rawUrl = actionUrl.getRawUrl();
							if (outter != null) {
								outter.onStyleClick(type, rawUrl, view, params);
							}
							return true;
						}
					});
					return;
				}

				// 其他action回调
				if (!StyleHelper.handleAction(tag, view, params, dataPullover, true))
				{
					// Reached only for the other actions when StyleHelper.handleAction returns
					// false.
					if (outter != null)
					{
						outter.onStyleClick(type, tag, view, params);
					}
				}
			}
		};
		adapter.setOnStyleClickListener(this.styleClickListener);
	}

	/**
	 * 返回来判断当前评论是否可见
	 */
	public boolean hasCommentVisible()
	{
		// Checks each visible position after subtracting the header count. The first position past
		// the adapter count, a footer row, ends the scan.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		int header = listView.getHeaderViewsCount();
		int count = adapter.getCount();

		for (int i = start; i <= end; i++)
		{
			int pos = i - header;
			if (pos >= count)
			{
				break;
			}
			if (pos >= 0)
			{
				ItemData item = adapter.getItem(pos);
				if (item instanceof FormItem)
				{
					ItemData formItem = (FormItem) item;
					if (formItem != null && formItem.styleId == StyleIds.COMMENT)
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public void setScrollToCommont(boolean scrollToComment)
	{
		this.scrollToComment = scrollToComment;
	}

	/**
	 * 返回评论位置
	 */
	public int findCommentPosition()
	{
		// Returns the adapter position of the first tab bar whose selected form is a COMMENT form,
		// or 0 when there is none.
		int scrollPosition = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			ItemData item = adapter.getItem(i);
			if (item instanceof TopBarItem)
			{
				TopBarItem barItem = (TopBarItem) item;
				StyleHelper.FormGroup group = barItem.group;
				ProtocolData.PortalForm dataForm = group.getForm(group.selectedIndex);
				if (null != dataForm && dataForm.style == NdDataConst.FormStyle.COMMENT.value)
				{
					scrollPosition = i;
					return scrollPosition;
				}
			}
		}

		return scrollPosition;
	}

	public Bundle getArguments()
	{
		return this.arguments;
	}

	public void setArguments(Bundle arguments)
	{
		this.arguments = arguments;
	}

	public ProtocolData.Response_8001 getResponse()
	{
		return this.response;
	}

	public void setModelCode(int code)
	{
		this.modelCode = code;
	}

	public void setmHistoryState(HistoryState mHistoryState)
	{
		this.lastHistory = mHistoryState;
	}

	/**
	 * Counts the items of the form at index 2 of the response's form list.
	 */
	public int getDataItemCount()
	{
		if (null != this.response)
		{
			return this.response.formList.get(2).dataItemList.size();
		}
		return 0;
	}

	public void setStyleLayoutPullListener(
			DataListener<ProtocolData.Response_8001> listener)
	{
		this.styleLayoutPullListener = listener;
	}

	public void setViewPageDampingSupport(boolean viewPageDamping)
	{
		this.viewPageDamping = viewPageDamping;
	}

	/**
	 * The url of the page shown.
	 */
	public String getCurrentUrl()
	{
		return currentUrl;
	}

	/**
	 * 返回搜索关键字
	 */
	public String getSearchKey()
	{
		// Returns an empty string when there are no arguments, and null when the arguments lack
		// the key.
		String sekey = null;
		Bundle args = this.getArguments();
		sekey = args == null ? "" : args.getString("searchkey");
		return sekey;
	}

	/**
	 * 绑定搜索关键字
	 */
	public void bindSearchKey(List<ProtocolData.PortalForm> folmList)
	{
		// Gives a non-empty search key to each PortalClientItem_style4 in WIN_MIX forms and each
		// PortalClientItem_style82 in STYLE_82 forms.
		if (folmList == null)
		{
			return;
		}

		String sekey = getSearchKey();
		if (!TextUtils.isEmpty(sekey))
		{
			for (ProtocolData.PortalForm dataForm : folmList)
			{
				if (dataForm.style == NdDataConst.FormStyle.WIN_MIX.value)
				{
					for (ProtocolData.PortalItem_BaseStyle item : dataForm.dataItemList)
					{
						if (item instanceof PortalClientItem_style4)
						{
							((PortalClientItem_style4) item).setsearchKey(sekey);
						}
					}
				}
				if (dataForm.style == NdDataConst.FormStyle.STYLE_82.value)
				{
					for (ProtocolData.PortalItem_BaseStyle item : dataForm.dataItemList)
					{
						if (item instanceof PortalClientItem_style82)
						{
							((PortalClientItem_style82) item).setsearchKey(sekey);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取列表控件
	 */
	public StyleListView getStyleListView()
	{
		return this.listView;
	}

	/**
	 * Rebuilds the groups from the held response on the UI queue, without the focus, row-state,
	 * empty-form and search-key steps of applyResponse.
	 */
	public void refreshFormData()
	{
		if (adapter == null)
		{
			return;
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.clear();
				ArrayList<StyleHelper.FormGroup> groups = StyleHelper.buildGroups(response);
				adapter.setGroups(groups);
				adapter.notifyDataSetChanged();
			}
		});

	}

}
