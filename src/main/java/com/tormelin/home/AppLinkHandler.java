/*
 * Resolves startup and launch links. It reads a pending link saved in the applinkData preferences
 * and, when prefetch is enabled, first checks the clipboard for ndaction: text after a 500 ms
 * delay on the main handler. Each link goes through dispatchUri, which tries these routes in turn:
 * an openwith path with a bookid, an ndactionstr query value, a URI that itself starts with
 * ndaction:, and an action URL built from the query parameters. openBook fetches book data by
 * protocol 8004, then either opens the reading link or saves the book offline and refreshes the
 * shelf. Each consumed link is also reported through reportAttribution, which posts to protocol
 * 1029.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.AppConstants;
import com.tormelin.ApplicationInit;
import com.tormelin.advertise.AdPlatform;
import com.tormelin.analytics.Analytics;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.AppSettings;
import com.tormelin.storage.StorageManager2;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import app.storage.StorageUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class AppLinkHandler {
	public static final String URI_KEY = "uri";
	public static final String URI2_KEY = "uri2";
	/**
	 * Preferences store for pending links: URI_KEY is read by handleLaunchLink and URI2_KEY by
	 * handleStartupLink, and each is blanked right after reading so a link is consumed once.
	 */
	public static final String APPLINK_DATA_KEY = "applinkData";

	/**
	 * 公共启动路径行为处理
	 */
	public static void handleStartupLink(final Activity activity) {
		// With prefetch enabled, the work is posted to the main handler with a 500 ms delay and
		// the clipboard is checked first; otherwise only the stored uri2 link is handled, at once.
		if (ApplicationInit.isPrefetchEnabled){
			ApplicationInit.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean handled = false;
					try {
						ClipboardManager clipboardManager = (ClipboardManager) ApplicationInit.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = clipboardManager.getPrimaryClip();
						ClipData.Item clipItem = null;
						String item = "";
						// Only the first clip item is read, and only if it has text; anything else
						// leaves item empty, so nothing is dispatched.
						if (clipData != null && clipData.getItemCount() > 0) {
							clipItem = clipData.getItemAt(0);
							if (clipItem != null && null != clipItem.getText()) {
								item = clipItem.getText().toString();
							}
						}
						// Clipboard text is dispatched only when it starts with ndaction: and the
						// activity is not destroyed. The clipboard is then overwritten with empty
						// text so the action is not replayed next launch, and the event is
						// reported with the CLIPBOARD platform and IsFbDeferred 1.
						if (!TextUtils.isEmpty(item) && item.startsWith("ndaction:")) {
							if (activity != null && !activity.isDestroyed()) {
								handled = NdActionDispatcher.getInstance(activity).dispatch(null, item, null, null,
										true);
								clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
								reportAttribution("", item, AdPlatform.CLIPBOARD.ordinal(), false,
										1, 0, true, null);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					SharedPreferences preferences = AppSettings.getPreferences(APPLINK_DATA_KEY);
					String uri2Text = preferences.getString(URI2_KEY, "");
					if (!StringUtil.isEmpty(uri2Text)) {
						// The stored link is blanked before parsing and dispatch, so a link that
						// fails is not retried on a later start.
						preferences.edit().putString(URI2_KEY, "").apply();
						Uri uri2 = null;
						try {
							uri2 = Uri.parse(uri2Text);
						} catch (Throwable e) {
							LogUtil.d(e);
						}
						if (null != uri2) {
							// A dispatched clipboard action takes precedence: the stored link is
							// then not dispatched, but it is still reported.
							if (!handled) {
								dispatchUri(activity, uri2, true);
							}
							reportAttributionDefault(getBookId(uri2), uri2.toString(), 0, true,null);
						}
					}
				}
			}, 500);
		} else {
			SharedPreferences preferences = AppSettings.getPreferences(APPLINK_DATA_KEY);
			String uri2Text = preferences.getString(URI2_KEY, "");
			if (!StringUtil.isEmpty(uri2Text)) {
				preferences.edit().putString(URI2_KEY, "").apply();
				Uri uri2 = null;
				try {
					uri2 = Uri.parse(uri2Text);
				} catch (Throwable e) {
					LogUtil.d(e);
				}
				if (null != uri2) {
					dispatchUri(activity, uri2, true);
					reportAttributionDefault(getBookId(uri2), uri2.toString(), 0, true,null);
				}
			}
		}
	}

	/***
	 * 得到书籍bookId
	 * 
	 * @param uri
	 */
	public static String getBookId(Uri uri) {
		if ("/openwith".equals(uri.getPath()) || "openwith".equals(uri.getPath())) {
			return uri.getQueryParameter("bookid");
		}
		return "";
	}

	/**
	 * 从链接中获取bookId
	 */
	public static String getBookIdFromUrl(String url) {
		// Empty input and unparsable URLs both give an empty string instead of an exception.
		if (StringUtil.isEmpty(url))
			return "";

		try {
			Uri uri = Uri.parse(url);
			return getBookId(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns null without an actionid parameter. Otherwise it copies every query parameter,
	 * trimmed, into a NetWriter and returns its url; for example ?actionid=5&formtype=2 produces
	 * both pairs.
	 */
	private static String buildActionUrl(Uri uri) {
		String actionid = uri.getQueryParameter("actionid");
		if (actionid == null)
			return null;
		NetWriter nw = new NetWriter();
		try {
			// Query names are only enumerated from API level 11; below that no parameter is
			// appended.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Set<String> keys = uri.getQueryParameterNames();
				if (keys != null) {
					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next(); 
						nw.append(key.trim(), uri.getQueryParameter(key).trim());
					}
				}
			}
		} catch (Throwable t) {
			// If enumeration throws, only actionid, formtype and channeltype are copied, and only
			// when non-empty.
			String actionid_temp = uri.getQueryParameter("actionid");
			if (!TextUtils.isEmpty(actionid_temp)) {
				nw.append("actionid", actionid_temp);
			}
			
			String formtype = uri.getQueryParameter("formtype");
			if (!TextUtils.isEmpty(formtype)) {
				nw.append("formtype", formtype);
			}
			
			String channeltype = uri.getQueryParameter("channeltype");
			if (!TextUtils.isEmpty(channeltype)) {
				nw.append("channeltype",channeltype);
			}
			
			t.printStackTrace();
		}
		
		return nw.url();
	}

	public static void openBook(final Activity activity, final String bookId, final boolean needOpen, final String trackPosition) {
		try {
			// Returns early when AppUtil.isNotRepeated rejects this numeric book id for the 10000
			// window. A non-numeric id throws here; that is caught, and the request proceeds
			// unchecked.
			if (!AppUtil.isNotRepeated(Integer.valueOf(bookId.trim()), 10000)){
				LogUtil.d("duplcate  bookId"+bookId);
				return;
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
		boolean keepAlive = false;
		// The flag under LocaleManager.PREF_KEY is set to true only while
		// ApplicationInit.retryCount is below 2 and LocaleManager.isMatch accepts the book id.
		if(ApplicationInit.retryCount < 2 && LocaleManager.isMatch(bookId, AppConstants.DEFAULT_PAGE_SIZE))
		{
			keepAlive = true;
		}
		if(keepAlive)
		{
			StorageManager2.getInstance().putBoolean(LocaleManager.PREF_KEY, true);
		}
		
		NetWriter netWriter = new NetWriter();
		netWriter.append("BookId", bookId);
		// Request URL for protocol 8004, carrying only BookId.
		final String url = netWriter.url(8004);
		
		DataRequestManager dr = new DataRequestManager(Looper.getMainLooper());
		dr.loadAsyncWithCache(RefreshType.ACT, 8004, url, ProtocolData.Response_8004_Book.class, null, null, new DataListener<ProtocolData.Response_8004_Book>() {
			@Override
			public void onError(int clientId, int errorCode, LoadOptions loadOptions) {
				LogUtil.d(errorCode);
				Analytics.reportBookLinkError(url, errorCode, String.valueOf(errorCode) , bookId, trackPosition);
			}

			@Override
			public void onPulled(int clientId, final ProtocolData.Response_8004_Book data, LoadOptions loadOptions) {
				// A null response is ignored without reporting.
				if (data == null) {
					return;
				}
				
				if (data.resultState == BaseNdData.RESULT_SUCCSSED) {
					String dir = "";
					dir = StorageUtils.ensureStorageDir();

					// A non-empty directory from ensureStorageDir is replaced by the storage root
					// when it equals that root, and by the data root otherwise; an empty result
					// skips saving below.
					if (!TextUtils.isEmpty(dir)) {
						if (dir.equals(StorageUtils.getStorageRoot())) {
							dir = StorageUtils.getStorageRoot();
						} else {
							dir = StorageUtils.getDataRoot();
						}
					}
					
					// needOpen dispatches the online reading link with trackPosition attached, but
					// only while the activity is not finishing. Otherwise the book is saved
					// offline when a directory is known.
					if(needOpen){
						if(activity!=null && !activity.isFinishing()){
							String url=DeepLinkHandler.withTrackPosition(data.readOnlineHref,trackPosition);
							NdActionDispatcher.getInstance(activity).dispatchUrl(url, true);
						}
					}else if (!TextUtils.isEmpty(dir)) {
						final String saveDir = dir;
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object[] objects) {
								// The offline copy is named bookName plus .ndl in saveDir.
								// saveBook runs on the thread pool and only when that file does
								// not exist yet.
								File bookfile = new File(saveDir, data.bookName + (".ndl"));
								if (!bookfile.exists())
									BookSaver.saveBook(false, data.bookName, String.valueOf(data.bookId), 5, data.readOnlineHref, -1, 0);
								
								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								super.onPostExecute(o);
								// The shelf is refreshed either when the activity is the shelf
								// itself or when it is a Changdu whose current child is the shelf.
								if (activity instanceof BookShelfActivity) {
									((BookShelfActivity) activity).refreshShelf(true);
								}
								if (activity instanceof Changdu && ((Changdu) activity).getCurrentActivity() instanceof BookShelfActivity) {
									((BookShelfActivity) ((Changdu) activity).getCurrentActivity()).refreshShelf(true);
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					// A non-success result is reported with the server's state and message.
					Analytics.reportBookLinkError(url, data.resultState, data.errMsg , bookId, trackPosition);
				}
			}

			@Override
			public void onException(int clientId, int errCode, LoadOptions loadOptions, Throwable ex) {
				DataListenerHelper.dispatchException(this,clientId,errCode,loadOptions,ex);
			}
		}, true);
	}

	/**
	 * 处理appLink（open_with）并上报
	 */
	public static void handleLaunchLink(final Activity activity) {
		// Clears the handled flag so that the clipboard step, the stored link and
		// DeepLinkHandler.handleLaunch start from a fresh state.
		DeepLinkHandler.setLinkHandled(false);

		if (ApplicationInit.isPrefetchEnabled) {
			ApplicationInit.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean handled = false;
					try {
						ClipboardManager clipboardManager = (ClipboardManager) ApplicationInit.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = clipboardManager.getPrimaryClip();
						ClipData.Item clipItem = null;
						String item = "";
						if (clipData != null && clipData.getItemCount() > 0) {
							clipItem = clipData.getItemAt(0);
							if (clipItem != null && null != clipItem.getText()) {
								item = clipItem.getText().toString();

							}
						}
						if (!TextUtils.isEmpty(item) && item.startsWith("ndaction:")) {
							if (activity != null && !activity.isDestroyed()) {
								handled = NdActionDispatcher.getInstance(activity).dispatch(null, item, null, null,
										true);
								clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
								reportAttribution("", item, AdPlatform.CLIPBOARD.ordinal(), false,
										1, 0, true, null);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					try {
						// A dispatched clipboard action marks the link as handled, so the stored
						// uri below is reported but not dispatched.
						if (handled) {
							DeepLinkHandler.setLinkHandled(true);
						}

						SharedPreferences preferences = AppSettings.getPreferences(APPLINK_DATA_KEY);
						String text = preferences.getString(URI_KEY, "");
						if (!StringUtil.isEmpty(text)) {
							preferences.edit().putString(URI_KEY, "").apply();
							Uri uri = null;
							// The stored text gets the track position app_link before parsing, so
							// the report and any openwith TrackPosition carry it.
							String textWithTrackPosition = DeepLinkHandler.withTrackPosition(text, "app_link");
							try {
								uri = Uri.parse(textWithTrackPosition);
							} catch (Throwable e) {
								LogUtil.d(e);
							}
							if (null != uri) {
								if (!DeepLinkHandler.isLinkHandled()) {
									handleUri(activity, uri);
								}
								reportAttributionDefault(getBookId(uri), uri.toString(), 0, true,null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// DeepLinkHandler.handleLaunch runs last in both branches, after the stored
					// link has been consumed.
					DeepLinkHandler.handleLaunch(activity);
				}
			}, 500);
		} else {
			// 处理 open_with
			try {
				SharedPreferences preferences = AppSettings.getPreferences(APPLINK_DATA_KEY);
				String text = preferences.getString(URI_KEY, "");
				if (!StringUtil.isEmpty(text)) {
					preferences.edit().putString(URI_KEY, "").apply();
					Uri uri = null;
					String textWithTrackPosition = DeepLinkHandler.withTrackPosition(text, "app_link");
					try {
						uri = Uri.parse(textWithTrackPosition);
					} catch (Throwable e) {
						LogUtil.d(e);
					}
					if (null != uri) {
						if (!DeepLinkHandler.isLinkHandled()) {
							handleUri(activity, uri);
						}
						reportAttributionDefault(getBookId(uri), uri.toString(), 0, true,null);
						// Only this non-prefetch branch calls setFbDeferIgnored, and only after a
						// stored link has parsed.
						DeepLinkHandler.setFbDeferIgnored();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			DeepLinkHandler.handleLaunch(activity);
		}
	}

	/**
	 * 解析并处理链接，返回书籍bookId
	 */
	public static final String handleDeepLink(Activity activity, String text) {
		// Returns an empty string when parsing fails; otherwise it handles the link and returns
		// its openwith bookid, which is empty or null for other links.
		Uri uri = null;
		try {
			uri = Uri.parse(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (null == uri)
			return "";
		handleUri(activity, uri);
		return getBookId(uri);
	}

	/**
	 * 处理app链接行为
	 */
	public static void handleUri(final Activity activity, final Uri uri) {
		dispatchUri(activity, uri, false);
	}

	/**
	 * @param startup
	 *            是否是启动时的逻辑
	 * @return true 表示 本次操作是 采用的 深度链接的操作。
	 */
	private static boolean dispatchUri(final Activity activity, final Uri uri, boolean startup) {
		if (uri == null) {
			return false;
		}

		if ("/openwith".equals(uri.getPath()) || "openwith".equals(uri.getPath())) {
			String bookId = uri.getQueryParameter("bookid");
			String needOpen = uri.getQueryParameter("needOpen");
			String trackPosition = uri.getQueryParameter("TrackPosition");
			// Only needOpen=1 opens the book; any other value saves it. An empty bookid falls
			// through to the next routes.
			if (!StringUtil.isEmpty(bookId)) {
				openBook(activity, bookId, "1".equals(needOpen), trackPosition);
				return true;
			}
		}

		// action://scheme/actionstr(自定义scheme的uri)
		try {
			String actionstr = uri.getQueryParameter("ndactionstr");
			if (!StringUtil.isEmpty(actionstr)) {
				if (startup) {
					if (NdActionDispatcher.getInstance(activity).dispatch(null, actionstr, null, null, true))
						return true;
				} else {
					if (!DeepLinkHandler.isLinkHandled()
							&& NdActionDispatcher.getInstance(activity).dispatch(null, actionstr, null, null,
									true)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.d(e);
		}

		// ndaction://scheme/actionstr(自定义scheme的uri)
		try {
			String ndactionstr = uri.toString();
			// The prefix check ignores case, so NDACTION:... also matches.
			if (!TextUtils.isEmpty(ndactionstr) && ndactionstr.toLowerCase().startsWith("ndaction:")) {
				if (startup) {
					if (NdActionDispatcher.getInstance(activity).dispatch(null, ndactionstr, null, null, true))
						return true;
				} else {
					if (!DeepLinkHandler.isLinkHandled()
							&& NdActionDispatcher.getInstance(activity).dispatch(null, ndactionstr, null, null,
									true)) {
						return true;
					}
				}
			}
		} catch (Throwable e) {
		}

		// URI中包含actionid参数时，按action url打开
		try {
			String url = buildActionUrl(uri);
			if (!StringUtil.isEmpty(url)) {
				// REORDER_TO_FRONT with SINGLE_TOP brings an existing instance of the target
				// forward instead of stacking a new one.
				AbstractActivityGroup.ActivityGroupManager.start(activity,
						AppUtil.parseActionUrl(url), null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}

	
	/**
	 * 归因上报,包括facebook延时深度链接
	 */
	public static void reportAttribution(String bookId, String content, int adPlatformId, boolean isFirebase,
			int IsFbDeferred, float Duration, boolean IsOpen, DataListener<ProtocolData.BaseResponse> listener) {
		// Maps the AdPlatform ordinal to the server sdk code: FACEBOOK 0, ADMOB 1, APPSFLYER 2,
		// HUAWEI 5, KOCHAVA 7, ADJUST 8, GOOGLE 12, CLIPBOARD 14, and NONE or anything else -1.
		NetWriter netWriter = new NetWriter();
		int adPlatForm = -1;
		if (adPlatformId == AdPlatform.FACEBOOK.ordinal()) {
			adPlatForm = 0;
		} else if (adPlatformId == AdPlatform.ADMOB.ordinal()) {
			adPlatForm = 1;
		} else if (adPlatformId == AdPlatform.APPSFLYER.ordinal()) {
			adPlatForm = 2;
		} else if (adPlatformId == AdPlatform.HUAWEI.ordinal()) {
			adPlatForm = 5;
		} else if (adPlatformId == AdPlatform.KOCHAVA.ordinal()) {
			adPlatForm = 7;
		} else if (adPlatformId == AdPlatform.ADJUST.ordinal()) {
			adPlatForm = 8;
		} else if (adPlatformId == AdPlatform.GOOGLE.ordinal()) {
			adPlatForm = 12;
		} else if (adPlatformId == AdPlatform.CLIPBOARD.ordinal()) {
			adPlatForm = 14;
		} else if (adPlatformId == AdPlatform.NONE.ordinal()) {
			adPlatForm = -1;
		}
		
		// bookid is sent only when non-empty; the other fields are always sent, with booleans as 1
		// or 0.
		if (!StringUtil.isEmpty(bookId)) {
			netWriter.append("bookid", bookId);
		}
		netWriter.append("sdk", adPlatForm);
		netWriter.append("isfirebase", isFirebase ? 1 : 0);
		netWriter.append("IsFbDeferred", IsFbDeferred);
		netWriter.append("Duration", Duration);
		netWriter.append("IsOpen", IsOpen ? 1 : 0);

		byte[] byteParams = null;
		try {
			// content is URL-encoded and packed as the request body. If packing throws, byteParams
			// stays null and the request is still sent.
			byteParams = SyncDataUtil.encodeParams(new SyncDataUtil.ContentParam("content",
					URLEncoder.encode(content)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataRequestManager dr = new DataRequestManager(Looper.getMainLooper());
		// Posts to protocol 1029; listener may be null when no result is needed.
		dr.loadAsyncFromBytes(RefreshType.ACT, 1029, netWriter.url(1029),
				ProtocolData.BaseResponse.class, null, null, listener, byteParams);
	}

	/**
	 * 归因上报
	 */
	public static void reportAttributionSimple(String bookId, String content, int adPlatformId, boolean isFirebase,int IsFbDeferred,
			DataListener<ProtocolData.BaseResponse> listener) {
		// Fixed Duration 0 and IsOpen false.
		reportAttribution(bookId, content,adPlatformId, isFirebase ,IsFbDeferred,0, false, listener);
	}

	/**
	 * 归因上报
	 */
	public static void reportAttributionDefault(String bookId, String content, int IsFbDeferred, boolean IsOpen, DataListener<ProtocolData.BaseResponse> listener) {
		// Uses platform NONE, so sdk is sent as -1, with isfirebase 0 and Duration 0.
		reportAttribution(bookId, content, AdPlatform.NONE.ordinal(), false,  IsFbDeferred, 0,IsOpen, listener);
	}
}
