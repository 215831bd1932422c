/*
 * Shows two paged lists for one book in a single ListView: gift records on tab 0 and a ranking on
 * tab 1, with the adapter swapped when the tab changes. Each tab keeps its own page counter. A
 * header pull resets the selected tab's page to the first and reloads it. A footer refresh,
 * started by the scroll listener near the bottom, advances the page; a failed request steps it
 * back. Each successful response stores a caption and action as a TabInfo tag on its tab view, and
 * the send button shows and dispatches the selected tab's values. Both loaders share one loading
 * flag.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.adapter.creator.widget.NavigationView;
import com.tormelin.zone.ndaction.NdActionDispatcher;

public class GiftListActivity extends BaseActivity {

	/**
	 * Extra key for the book type string; without it bookType stays "0" and is sent unchanged.
	 */
	public static final String PARA_BOOK_TYPE = "PARA_BOOK_TYPE";

	/**
	 * Read from the "bookid" extra; if it stays empty, onCreate returns before any layout or
	 * request is set up.
	 */
	String bookId = "";

	String bookType = "0";

	ListView listView;

	GiftListAdapter giftAdapter;

	DataRequestManager dataPuller;

	NavigationBar navigationBar;

	ProtocolData.Response_40021 rankResponse;

	RankAdapter rankAdapter;

	ProtocolData.Response_9002 giftResponse;

	TextView sendGiftButton;

	/**
	 * Taken from the navigation bar after setContentView; index 0 is the gift tab and index 1 the
	 * rank tab.
	 */
	TextView[] tabViews;

	TabInfo firstTab;

	TabInfo secondTab;

	private RefreshGroup refreshGroup;

	// 请求第一页的常量
	private final int PAGE_START = 1;
	/**
	 * Page size of 20 rows; the requests and the short-page checks use the literal 20, which has
	 * the same value.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * Independent counters per tab, starting at PAGE_START. Footer refresh increments, header
	 * refresh resets, and onError decrements unless already at the first page.
	 */
	private int giftPage = PAGE_START;
	private int rankPage = PAGE_START;

	/**
	 * Set by either loader at request time and cleared in its callback. While true the scroll
	 * listener starts no footer refresh, so a pending load on one tab also holds back the other.
	 */
	boolean loading = false;

	private ImageView emptyView;

	/**
	 * setContentView triggers this callback, so these fields are bound by the time onCreate
	 * continues past setContentView.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		listView = (ListView) findViewById(R.id.giftList);
		sendGiftButton = (TextView) findViewById(R.id.sendgift);
		refreshGroup = (RefreshGroup) this.findViewById(R.id.refreshGroup);
		emptyView = (ImageView) findViewById(R.id.none_data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras may return null, so each lookup checks the bundle first.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("bookid")) {
			bookId = bundle.getString("bookid");
		}
		if (bundle != null && bundle.containsKey("bookid")) {
			bookId = bundle.getString("bookid");
		}
		if (bundle != null && bundle.containsKey(PARA_BOOK_TYPE)) {
			bookType = bundle.getString(PARA_BOOK_TYPE);
		}
		// Leaves listView null and no requests sent; onDestroy checks for that.
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
		setContentView(R.layout.activity_gift_list);
		tabViews = navigationBar.getTabViews();
		navigationBar.setTabTextSize(AppUtil.dpToPxFrame(16.0F));
		navigationBar.setTabPadding(AppUtil.dpToPxFrame(11.0F), AppUtil.dpToPxFrame(6.0F), AppUtil.dpToPxFrame(11.0F), AppUtil.dpToPxFrame(6.0F));
		navigationBar.setTabChangeListener(new NavigationView.TabChangeListener() {

			@Override
			public void onTabChanged(int index, String tag) {
				// Re-registers the scroll listener, which a short last page may have removed, then
				// shows the chosen list and toggles the empty image by its row count.
				setListScrollListener();
				if (index == 0) {
					updateTabCaption(0);
					listView.setAdapter(giftAdapter);
					if (giftAdapter.getCount() < 1) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					updateTabCaption(1);
					listView.setAdapter(rankAdapter);
					if (rankAdapter.getCount() < 1) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		});
		refreshGroup.setMode(3);
		refreshGroup.applyMode();
		refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
		refreshGroup.setOnFooterViewRefreshListener(footerRefreshListener);
		// The gift adapter is attached first, matching tab 0 as the starting tab.
		giftAdapter = new GiftListAdapter(this);
		rankAdapter = new RankAdapter(this);
		listView.setAdapter(giftAdapter);
		dataPuller = new DataRequestManager();
		setListScrollListener();
		// Both first pages are requested together. Each sets loading to true, and whichever
		// callback runs first clears it.
		loadRankList();
		loadGiftList();
		sendGiftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches the action stored on the selected tab. Nothing happens until that
				// tab's load has succeeded and supplied a non-empty action.
				int length = tabViews.length;
				for (int i = 0; i < length; i++) {
					if (tabViews[i].isSelected()) {
						TabInfo tab = (TabInfo) tabViews[i].getTag();
						if (tab != null && !TextUtils.isEmpty(tab.action)) {
							NdActionDispatcher.doAction((Activity) mContext, tab.action, "", null, null);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listView is null when onCreate returned early for a missing book id.
		if (listView != null) {
			removeOnScrollListener();
		}
	}

	public void setListScrollListener() {
		// Removing before adding keeps a single registration however often this is called.
		listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	/**
	 * With false, as the no-argument overload passes, the listener object is kept so
	 * setListScrollListener can register it again later.
	 */
	private void removeOnScrollListener(boolean autoPause) {
		if (scrollListener != null) {
			listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
			if (autoPause) {
				scrollListener = null;
			}
		}
	}

	private void removeOnScrollListener() {
		removeOnScrollListener(false);
	}

	/**
	 * 下拉刷新监听
	 */
	private RefreshGroup.RefreshListener headerRefreshListener = new RefreshGroup.RefreshListener() {
		@Override
		public void onScrollChanged(int scrollY) {
		}

		@Override
		public void onRefresh() {
			// 在这里刷新完成后请调用 RefreshGroup 的 finishHeaderRefresh() 方法隐藏加载视图
			if (tabViews == null) {
				return;
			}
			// A header refresh starts from the first page again, so scrolling to the bottom must
			// be able to load more.
			setListScrollListener();

			int length = tabViews.length;
			int i = 0;
			// Finds the selected tab; if none is selected the refresh does nothing.
			for (; i < length; i++) {
				if (tabViews[i].isSelected()) {
					break;
				}
			}
			if (i == length) {
				return;
			}
			if (i == 0) {
				giftPage = PAGE_START;
				loadGiftList();
			} else {
				rankPage = PAGE_START;
				loadRankList();
			}
		}
	};
	/**
	 * 加载更多的监听
	 */
	private RefreshGroup.RefreshListener footerRefreshListener = new RefreshGroup.RefreshListener() {
		@Override
		public void onScrollChanged(int scrollY) {
		}

		@Override
		public void onRefresh() {
			// 在这里刷新完成后请调用 RefreshGroup 的 finishFooterRefresh() 方法隐藏加载视图
			if (tabViews == null) {
				return;
			}

			int length = tabViews.length;
			int i = 0;
			for (; i < length; i++) {
				if (tabViews[i].isSelected()) {
					break;
				}
			}
			if (i == length) {
				return;
			}
			if (i == 0) {
				// The counter is advanced before the request; onError steps it back if the page
				// fails.
				giftPage++;
				loadGiftList();
			} else {
				rankPage++;
				loadRankList();
			}
		}
	};

	private void loadGiftList() {
		NetWriter netWriter = new NetWriter();
		// Parameters are book id, page index, page size and book type; the URL is built for this
		// protocol id.
		loading = true;
		netWriter.append("BookId", bookId);
		netWriter.append("pi", giftPage);
		netWriter.append("ps", "20");
		netWriter.append("BookType", bookType);
		int protocol = 40064;
		String url = netWriter.url(protocol);
		dataPuller.loadAsyncWithCache(RefreshType.ACT, protocol, url, ProtocolData.Response_40064.class, null, null,
				new DataListener<ProtocolData.Response_40064>() {

					@Override
					public void onPulled(int type, ProtocolData.Response_40064 response, LoadOptions loadOptions) {
						// A null response changes nothing here, apart from clearing loading below.
						if (response != null) {
							if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
								// The first page replaces the rows, so a header refresh discards
								// earlier pages; later pages append.
								if (giftPage != PAGE_START) {
									giftAdapter.addDataArray(response.items);
								} else {
									giftAdapter.setDataArray(response.items);
								}
								// Fewer than 20 items marks the last page. For example, 13 items
								// remove the listener, so reaching the bottom stops requesting
								// more until a tab change or header refresh re-registers it.
								if (response.items.size() < 20) {
									removeOnScrollListener();
								}
								// The caption and action come with every successful page and
								// overwrite tab 0's tag.
								firstTab = new TabInfo(response.tabButtonCaption, response.tabButtonAction);
								tabViews[0].setTag(firstTab);
								updateTabCaption(0);
								if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
									// 结束刷新的时候回调
									refreshGroup.finishHeaderRefresh();
								}
								if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
									// 结束刷新的时候回调
									refreshGroup.finishFooterRefresh();
								}
							} else {
								ToastUtil.showToast(response.errMsg);
								if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
									refreshGroup.finishHeaderRefresh();
								}
								if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
									refreshGroup.finishFooterRefresh();
								}
							}
							// Waiting indicator and empty image are touched only while the gift
							// list is the one on screen.
							if (tabViews[0].isSelected()) {
								hideWaiting();
								if (giftAdapter.getCount() < 1) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
							}
						}
						loading = false;
					}

					@Override
					public void onError(int type, int resultId, LoadOptions loadOptions) {

						// On failure the spinners close and loading clears. A failed load-more
						// steps the page counter back so that page is requested again.
						if (giftPage != PAGE_START) {
							// Undoes the footer's increment so the next load-more asks for the
							// same page.
							giftPage--;
						}
						if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
							// 结束刷新的时候回调
							refreshGroup.finishHeaderRefresh();
						}
						if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
							// 结束刷新的时候回调
							refreshGroup.finishFooterRefresh();
						}
						loading = false;
					}

					@Override
					public void onException(int type, int resultId, LoadOptions loadOptions, Throwable throwable) {
						DataListenerHelper.dispatchException(this, type, resultId, loadOptions, throwable);
					}
				}, true);
	}

	public class TabInfo {
		public TabInfo(String caption, String action) {
			super();
			this.caption = caption;
			this.action = action;
		}

		public String caption;

		public String action;
	}

	private void loadRankList() {
		NetWriter netWriter = new NetWriter();
		loading = true;
		netWriter.append("BookId", bookId);
		netWriter.append("pi", rankPage);
		netWriter.append("ps", "20");
		netWriter.append("BookType", bookType);
		int protocol = 40021;
		String url = netWriter.url(protocol);
		dataPuller.loadAsyncWithCache(RefreshType.ACT, protocol, url, ProtocolData.Response_40021.class, null, null,
				new DataListener<ProtocolData.Response_40021>() {

					@Override
					public void onPulled(int type, ProtocolData.Response_40021 response, LoadOptions loadOptions) {
						if (response != null && response.resultState == BaseNdData.RESULT_SUCCSSED) {
							// Kept on the activity; only the adapter reads items from it in this
							// file.
							rankResponse = response;
							if (rankPage != PAGE_START) {
								rankAdapter.addDataArray(response.items);
							} else {
								rankAdapter.setDataArray(response.items);
							}
							// Unlike the gift list, the listener is removed only while the rank
							// tab is selected, since it serves whichever list is showing.
							if (response.items.size() < 20 && tabViews[1].isSelected()) {
								removeOnScrollListener();
							}
							// The rank caption is stored but not shown here; updateTabCaption(1)
							// shows it when the tab is switched to.
							secondTab = new TabInfo(response.tabButtonCaption, response.tabButtonAction);
							tabViews[1].setTag(secondTab);

							if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
								// 结束刷新的时候回调
								refreshGroup.finishHeaderRefresh();
							}
							if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
								// 结束刷新的时候回调
								refreshGroup.finishFooterRefresh();
							}
							if (tabViews[1].isSelected()) {
								hideWaiting();
								if (rankAdapter.getCount() < 1) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
							}
						} else {
							// A failed result shows the server message; a null response only
							// closes the spinners.
							if (response != null) {
								ToastUtil.showToast(response.errMsg);
							}
							if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
								refreshGroup.finishHeaderRefresh();
							}
							if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
								refreshGroup.finishFooterRefresh();
							}
						}
						loading = false;
					}

					@Override
					public void onError(int type, int resultId, LoadOptions loadOptions) {
						if (rankPage != PAGE_START) {
							rankPage--;
						}
						if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
							// 结束刷新的时候回调
							refreshGroup.finishHeaderRefresh();
						}
						if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
							// 结束刷新的时候回调
							refreshGroup.finishFooterRefresh();
						}
						loading = false;
					}

					@Override
					public void onException(int type, int resultId, LoadOptions loadOptions, Throwable throwable) {
						DataListenerHelper.dispatchException(this, type, resultId, loadOptions, throwable);
					}
				}, true);
	}

	private void updateTabCaption(int index) {
		// Does nothing until the tab's tag holds a TabInfo. The text is set only when it differs,
		// and the button is made visible.
		if (tabViews[index].getTag() != null && tabViews[index].getTag() instanceof TabInfo) {
			TabInfo tab = (TabInfo) tabViews[index].getTag();
			if (!sendGiftButton.getText().toString().equals(tab.caption)) {
				sendGiftButton.setText(tab.caption);
			}
			if (sendGiftButton.getVisibility() != View.VISIBLE) {
				sendGiftButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// Runs on any scroll in the window's view tree. A footer refresh starts only at the
			// bottom, with no load pending and at least 20 rows in the current adapter. A list
			// whose first page was short therefore never asks for page 2.
			if (refreshGroup.isReachBottom(listView)) {
				if (!loading) {
					if (listView.getAdapter().getCount() >= 20) {
						refreshGroup.startFooterRefresh();
					}
				}
			}
		}
	};

	/**
	 * Binds gift records to rows, caching each row's views in a holder stored as the row view's
	 * tag.
	 */
	public static class GiftListAdapter extends BaseAdapter2<ProtocolData.Response_40064_Item> {
		Context hostContext;

		public GiftListAdapter(Context context) {
			super(context);
			hostContext = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftItemViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
				viewHolder = new GiftItemViewHolder();
				viewHolder.initViews(convertView);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row already has its holder, so its views are not looked up again.
				viewHolder = (GiftItemViewHolder) convertView.getTag();
			}
			viewHolder.bind(getItem(position));
			return convertView;
		}

		public class GiftItemViewHolder {

			private UserHeadView headView;
			private TextView nameView;
			private ImageView giftImage;
			private TextView contentView;
			private TextView timeView;
			private ImageView levelView;// 用户等级标志
			private ImageView authorView;// 作者标志
			private ImageView vipView;
			View itemView;

			public void bind(final ProtocolData.Response_40064_Item item) {
				headView.setHeadUrl(item.img);
				headView.setVip(item.isVip == 1, item.headFrameUrl);
				final IDrawablePullover pullover = DrawablePulloverHolder.getPullover();
				pullover.pullForImageView(item.giftImg, giftImage);

				// All badges are reset first because a recycled row may still show the previous
				// item's. Only vipView is shown again, loaded from levelImgUrl; levelView and
				// authorView stay hidden.
				vipView.setVisibility(View.GONE);
				levelView.setVisibility(View.GONE);
				authorView.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(item.levelImgUrl)) {
					pullover.pullForImageView(item.levelImgUrl, vipView);
					vipView.setVisibility(View.VISIBLE);
				}
				nameView.setText(item.userName);
				// The row text is the send-gift string resource followed by the coin amount.
				contentView.setText(hostContext.getString(R.string.send_gift_tip) + item.rewardCoin);
				timeView.setText(item.statInfo);

				// A new listener is set on each bind so a recycled row opens the current item's
				// link.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Casts the adapter's context to Activity; both adapters here are built
						// with the activity itself.
						NdActionDispatcher.from((Activity) context).execute(null, item.userNameHref,
								null, null, true, 0L);
					}
				});
			}

			public void initViews(View convertView) {
				itemView = convertView;
				headView = (UserHeadView) convertView.findViewById(R.id.user_head);
				nameView = (TextView) convertView.findViewById(R.id.userName);
				giftImage = (ImageView) convertView.findViewById(R.id.giftImg);
				contentView = (TextView) convertView.findViewById(R.id.content);
				timeView = (TextView) convertView.findViewById(R.id.time);
				levelView = (ImageView) convertView.findViewById(R.id.level);
				authorView = (ImageView) convertView.findViewById(R.id.author);
				vipView = (ImageView) convertView.findViewById(R.id.vip_v);
			}
		}
	}

	public static class RankAdapter extends BaseAdapter2<ProtocolData.GiftUserItem> {
		/**
		 * Field initializers run after super(context) returns, so this reads context after the
		 * base constructor has run. Index 3 is the colour for every place past the third.
		 */
		public int[] rankColors = new int[] { context.getResources().getColor(R.color.no_1), context.getResources().getColor(R.color.no_2), context.getResources().getColor(R.color.no_3),
				context.getResources().getColor(R.color.no_other) };

		public RankAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_rank, null);

				// Each holder keeps the image loader it was built with and uses it for every later
				// bind.
				viewHolder = new RankViewHolder(DrawablePulloverHolder.getPullover());
				viewHolder.initViews(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RankViewHolder) convertView.getTag();
			}
			viewHolder.bind(getItem(position), position);
			return convertView;
		}

		public class RankViewHolder {
			IDrawablePullover imageLoader;
			private UserHeadView headView;
			private TextView nameView;
			private ImageView[] giftImages;
			private TextView[] giftCounts;
			private TextView rankView;
			private ImageView levelView;// 用户等级标志
			private ImageView authorView;// 作者标志
			private ImageView vipView;
			View itemView;

			public RankViewHolder(IDrawablePullover pullover) {
				imageLoader = pullover;
			}

			public void bind(final ProtocolData.GiftUserItem item, int position) {
				headView.setHeadUrl(item.headImg);
				headView.setVip(item.isVip == 1, item.headFrameUrl);

				vipView.setVisibility(View.GONE);
				levelView.setVisibility(View.GONE);
				authorView.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(item.levelImgUrl)) {
					imageLoader.pullForImageView(item.levelImgUrl, vipView);
					vipView.setVisibility(View.VISIBLE);
				}

				// Colour is chosen by list position, not by item.rank: positions 0, 1 and 2 take
				// their own colours, and any later one takes rankColors[3].
				if (position < 3) {
					rankView.setTextColor(rankColors[position]);
				} else {
					rankView.setTextColor(rankColors[3]);
				}
				rankView.setText(String.valueOf(item.rank));
				nameView.setText(String.valueOf(item.name));
				// There are five fixed slots. With 2 gifts, slots 0 and 1 are filled and shown
				// while 2 to 4 are hidden. Gifts past the fifth are not shown.
				int size = item.gifts.size();
				int totalCount = giftImages.length;
				for (int i = 0; i < totalCount; i++) {
					if (i < size) {
						ProtocolData.UserGiftInfo giftInfo = item.gifts.get(i);
						imageLoader.pullForImageView(giftInfo.img, giftImages[i]);
						giftCounts[i].setText(String.valueOf(giftInfo.num));
					}
					giftImages[i].setVisibility(i < size ? View.VISIBLE : View.GONE);
					giftCounts[i].setVisibility(i < size ? View.VISIBLE : View.GONE);
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NdActionDispatcher.from((Activity) context).execute(null, item.userNameHref,
								null, null, true, 0L);
					}
				});
			}

			public void initViews(View convertView) {
				headView = (UserHeadView) convertView.findViewById(R.id.userHead);
				nameView = (TextView) convertView.findViewById(R.id.userName);
				// Five slots, matching the gift1 to gift5 and num1 to num5 views in the row
				// layout.
				int totalCount = 5;
				giftImages = new ImageView[totalCount];
				giftCounts = new TextView[totalCount];
				giftImages[0] = (ImageView) convertView.findViewById(R.id.gift1);
				giftCounts[0] = (TextView) convertView.findViewById(R.id.num1);
				giftImages[1] = (ImageView) convertView.findViewById(R.id.gift2);
				giftCounts[1] = (TextView) convertView.findViewById(R.id.num2);
				giftImages[2] = (ImageView) convertView.findViewById(R.id.gift3);
				giftCounts[2] = (TextView) convertView.findViewById(R.id.num3);
				giftImages[3] = (ImageView) convertView.findViewById(R.id.gift4);
				giftCounts[3] = (TextView) convertView.findViewById(R.id.num4);
				giftImages[4] = (ImageView) convertView.findViewById(R.id.gift5);
				giftCounts[4] = (TextView) convertView.findViewById(R.id.num5);
				rankView = (TextView) convertView.findViewById(R.id.rank);
				levelView = (ImageView) convertView.findViewById(R.id.level);
				authorView = (ImageView) convertView.findViewById(R.id.author);
				vipView = (ImageView) convertView.findViewById(R.id.vip_v);
				itemView = convertView;
			}
		}
	}

}
