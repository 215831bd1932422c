/*
 * Dispatches "readuserdo" web actions by the numeric readuserdo_type on the action url: most types
 * must pass a login check first, then one of several paths runs. A type either sends a protocol
 * 7001 request, opens a screen for result, shows a present popup, posts an input event, opens a
 * chapter list, or opens or downloads an epub. Screens report back through ActivityTracker
 * callbacks keyed by name on the activity, and those callbacks and the network replies all feed
 * the one ReadUserDoListener given to setListener. With no listener set, results are dropped,
 * though auto-pay state is still saved. onDispatchWithoutView runs the same path with a null view.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookread.text.HastenActivity;
import com.tormelin.bookread.text.PresentPopupWindow;
import com.tormelin.bookread.text.ReWardActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TicketActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityTracker;
import com.tormelin.common.BookUrlParser;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.widget.dialog.ActionDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.browser.filebrowser.FileBrowserManager;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.DeviceInfo;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.syncdata.SyncDataUtil;
import com.tormelin.utilfile.navigationbar.NavigationBar2;
import com.tormelin.zone.loder.AutoPayRecorder;
import com.tormelin.zone.novelzone.NovelZoneSession;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.search.SearchFilterActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import java.io.File;
import java.io.Serializable;

/**
 * Holds one listener that is shared by every request and every screen callback this action starts.
 */
public class ReaduserdoNdAction extends NdActionBase {

	/**
	 * Replaced, not added to, by setListener, so only the most recent listener hears results;
	 * while null, replies are ignored apart from auto-pay bookkeeping.
	 */
	private ReadUserDoListener mListener;
	public static final int REQUEST_CODE_ALT = 444;
	/**
	 * Passed to startActivityForResult by the reward, reward-comment, ticket, hasten and
	 * reply-comment screens, not only by reward.
	 */
	public static final int REQUEST_CODE_REWARD = 555;
	/**
	 * Only the plain COMMENT screen is started with this code.
	 */
	public static final int REQUEST_CODE_COMMENT = 666;
	public static final int REQUEST_CODE_EXTRA = 777;
	/**
	 * Extra key under which opened screens get the readuserdo_url parameter; COMMENT_NEW writes
	 * the same literal into its event bundle.
	 */
	public static final String NDACTION_URL_KEY = "ndAction_url";
	/**
	 * The COMMENT case writes the same literal key when it passes the reader's capture title.
	 */
	public static final String RECORD_STRING_KEY = "RECORD_STRING";

	@Override
	public int onDispatchWithView(WebView v, NdActionUrl url, NdActionHandler handler) {

		super.onDispatchWithView(v, url, handler);
		final Activity activity = getActivity();
		if (url == null)
			return -1;
		String typeStr = url.getParam("readuserdo_type");
		final NdDataConst.FrameUserDoType type = NdDataConst.FrameUserDoType.toFrameUserDoType(typeStr);
		// A missing or empty type stops dispatch with -1 before any other check.
		if (TextUtils.isEmpty(typeStr)) {
			return -1;
		}
		try {
			// Only checks that the type is numeric and throws the parsed value away; for example
			// "12a" is logged and returns -1.
			Integer.valueOf(typeStr);
		} catch (Exception e) {
			LogUtil.logError(e);
			return -1;
		}

		// these types run without the login check
		boolean noLoginCheck = type == NdDataConst.FrameUserDoType.CHAPTER;
		noLoginCheck |= type == NdDataConst.FrameUserDoType.BATCH;
		noLoginCheck |= type == NdDataConst.FrameUserDoType.SEND_GIFT;
		noLoginCheck |= type == NdDataConst.FrameUserDoType.SEARCH_FILTER;
		noLoginCheck |= type == NdDataConst.FrameUserDoType.GET_CM_CONTENT;
		// For any other type, a failed checkLogin ends dispatch with 0, the same value a handled
		// action returns.
		if (!noLoginCheck && !NdActionDispatcher.checkLogin(activity)) {
			return 0;
		}
		String userdo_url = url.getParam("readuserdo_url");
		final String state_type = url.getParam("state_type");
		switch (type) {
			case FAVORITE:
				// For example, a readuserdo_url of "…?id=1" with state_type "1" is sent as
				// "…?id=1&stateType=1".
				sendUserDoRequest(type, userdo_url + "&stateType=" + state_type);
				break;
			case FLOWER:
			case EGG:
			case COMMEND:
			case SNOOTY:
			case MONTHPAYMENT:
			case OUTER_UP:
				// These six types append the subscriber id from DeviceInfo as the imei parameter.
				sendUserDoRequest(type, userdo_url + "&imei=" + DeviceInfo.getSubscriberId());
				break;
			case USER_DO_REPORT:
				// Builds the same query as the group above but is kept as its own case.
				sendUserDoRequest(type, userdo_url + "&imei=" + DeviceInfo.getSubscriberId());
				break;

			case COMMENT: {

				Intent intent_Comment = newIntent(url, CommentActivity.class);
				// The current capture title is only available, and only passed on, when the reader
				// screen launched the action.
				if (activity instanceof TextViewerActivity) {
					intent_Comment.putExtra("RECORD_STRING", ((TextViewerActivity) activity).getCurrentCaptureTitle());
				}
				intent_Comment.putExtra(NDACTION_URL_KEY, url.getParam("readuserdo_url"));
				// The callback passes a Response_7001 through and turns any other payload into
				// null, yet still calls onReadUserDoSuccess, so listeners must accept null.
				ActivityTracker.getInstance().register(activity, "comment_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							if (o != null && o instanceof ProtocolData.Response_7001) {
								response = (ProtocolData.Response_7001) o;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				activity.startActivityForResult(intent_Comment, REQUEST_CODE_COMMENT);
				// Makes the comment screen slide in from the bottom instead of the default
				// transition.
				activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);
				break;
			}
			case REWARD: {

				// Takes the book id from "bookid"; the ticket and hasten cases read it from "id"
				// instead.
				DeatilRewardActivity.startForResult(activity, url.getParam("bookid"), REQUEST_CODE_REWARD);
				ActivityTracker.getInstance().register(activity, "reward_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							// Only a Response_40006 is converted; any other payload, a plain
							// Response_7001 included, reaches the listener as null.
							if (o != null && o instanceof ProtocolData.Response_40006) {
								// 新奖励回调
								ProtocolData.Response_40006 response_40006 = (ProtocolData.Response_40006) o;
								// Builds a fresh 7001 reply that carries only formList from the
								// 40006 reply, with the count, status and time span set to zero.
								response = ProtocolData.getInstance().new Response_7001(null);
								response.actionNewCount = 0;
								response.actionNewStatus = 0;
								response.nextUpdateTimeSpan = 0;
								response.formList = response_40006.formList;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case REWARD_COMMENT: {

				Intent intent_ReWard = newIntent(url, ReWardActivity.class);
				intent_ReWard.putExtra(NDACTION_URL_KEY, url.getParam("readuserdo_url"));
				// ReWardActivity is opened here with reward set to false, while the REWARD case
				// opens DeatilRewardActivity.
				intent_ReWard.putExtra("reward", false);
				activity.startActivityForResult(intent_ReWard, REQUEST_CODE_REWARD);

				// Registers under the same "reward_callback" key as REWARD, but this callback
				// passes a Response_7001 through unchanged.
				ActivityTracker.getInstance().register(activity, "reward_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							if (o != null && o instanceof ProtocolData.Response_7001) {
								response = (ProtocolData.Response_7001) o;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case TICKET: {
				Intent intent_ticket = newIntent(url, TicketActivity.class);
				intent_ticket.putExtra(NDACTION_URL_KEY, url.getParam("readuserdo_url"));
				// The book id and resource type come from the "id" and "res_type" parameters.
				intent_ticket.putExtra("bookId", url.getParam("id"));
				intent_ticket.putExtra("resType", url.getParam("res_type"));
				activity.startActivityForResult(intent_ticket, REQUEST_CODE_REWARD);

				ActivityTracker.getInstance().register(activity, "ticket_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							if (o != null && o instanceof ProtocolData.Response_7001) {
								response = (ProtocolData.Response_7001) o;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case SEND_PRESENT: {
				// The popup and its callback both use the root activity rather than getActivity,
				// so "present_callback" is tied to the root screen.
				Activity _activity = this.getRootActivity();
				String bookType = url.getParam("booktype");
				// Accepts "booktype" or, when that is empty, "BookType"; for example "3" gives
				// type 3, while a missing or non-numeric value leaves 0.
				if(StringUtil.isEmpty(bookType)) {
					bookType = url.getParam("BookType");
				}
				int bType=0;
				try{
					bType= Integer.valueOf(bookType);
				}catch(Throwable e){
					// keep the default type 0
				}
				PresentPopupWindow menu = new PresentPopupWindow(_activity, url.getParam("bookid"), bType);
				// The popup sits at the bottom of the window's decor view with no offset.
				menu.showAtLocation(_activity.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);

				ActivityTracker.getInstance().register(_activity, "present_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							// As in REWARD, only a 40006 reply is turned into a 7001 reply; any
							// other payload reaches the listener as null.
							if (o != null && o instanceof ProtocolData.Response_40006) {
								// 新奖励回调
								ProtocolData.Response_40006 response_40006 = (ProtocolData.Response_40006) o;
								response = ProtocolData.getInstance().new Response_7001(null);
								response.actionNewCount = 0;
								response.actionNewStatus = 0;
								response.nextUpdateTimeSpan = 0;
								response.formList = response_40006.formList;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case HASTEN: {
				Intent intent_hasten = newIntent(url, HastenActivity.class);
				intent_hasten.putExtra(NDACTION_URL_KEY, url.getParam("readuserdo_url"));
				intent_hasten.putExtra("bookId", url.getParam("id"));
				intent_hasten.putExtra("resType", url.getParam("res_type"));
				activity.startActivityForResult(intent_hasten, REQUEST_CODE_REWARD);

				ActivityTracker.getInstance().register(activity, "hasten_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							if (o != null && o instanceof ProtocolData.Response_7001) {
								response = (ProtocolData.Response_7001) o;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case SGIN_IN:
				sendUserDoRequest(type, userdo_url);
				break;
			case FEEDBACK:
				sendFeedback(userdo_url, url.getParam("conent"));
				break;
			case AUTO_PAY:
				// The auto action part is joined with no separator, so it must carry its own "&",
				// as in "a?x=1" plus "&auto=1".
				String auto_action_url = url.getParam("auto_action_url");
				if (!TextUtils.isEmpty(auto_action_url))
					userdo_url = userdo_url + auto_action_url;
				sendUserDoRequest(type, userdo_url);
				break;
			case CHAPTER:
			case GET_CM_CONTENT:
				// Chapter and content requests open the plain chapter list, and BATCH opens the
				// batch list with the content menu flag set.
				openChapter(url,false);
				break;
			case BATCH:
				openChapter(url,true);
				break;
			case REVERT_COMMENT:
			case OUTER_COMMENT:
			// The three reply types share CommentActivity and also pass nick_name as
			// ndAction_username.
			case REVERT_REVERT: {
				Intent commment_Revert = newIntent(url, CommentActivity.class);
				commment_Revert.putExtra(NDACTION_URL_KEY, url.getParam("readuserdo_url"));
				commment_Revert.putExtra("ndAction_username", url.getParam("nick_name"));

				activity.startActivityForResult(commment_Revert, REQUEST_CODE_REWARD);
				ActivityTracker.getInstance().register(activity, "replay_comment_callback", new ActivityTracker.Callback() {

					@Override
					public Object onCallback(Bundle bundle) {
						if (mListener != null && bundle != null) {
							Serializable o = bundle.getSerializable("action_data");
							ProtocolData.Response_7001 response = null;
							if (o != null && o instanceof ProtocolData.Response_7001) {
								response = (ProtocolData.Response_7001) o;
							}
							mListener.onReadUserDoSuccess(response);
						}
						return null;
					}
				});
				break;
			}
			case COMMENT_NEW: {
                // Starts no screen: it posts an "input_event" with input_operation 1, the url and
                // the nickname to whatever listens through ActivityTracker.
                Bundle map = new Bundle();
                map.putInt("input_operation", 1);
                map.putString("ndAction_url", url.getParam("readuserdo_url"));
                map.putString("ndAction_username", url.getParam("nick_name"));
                ActivityTracker.getInstance().post("input_event",map);
				break;
			}
			case SEARCH_FILTER: {
				Intent commment_Revert = newIntent(url, SearchFilterActivity.class);
				Bundle targets = url.getBundle();
                // Works on a copy of the action's bundle, so adding "url" leaves the action's own
                // parameters untouched.
                targets = new Bundle(targets);
                targets.putString("url", userdo_url);
				commment_Revert.putExtras(targets);
				activity.startActivityForResult(commment_Revert, 151486);
				break;
			}
			case READ_EPUB: {
				String readuserdo_url = url.getParam("readuserdo_url");
				// The book id and name come from the query of readuserdo_url, not from the
				// action's own parameters.
				Uri uri = Uri.parse(readuserdo_url);
				String bookId = uri.getQueryParameter("bookid");
				String bookName = uri.getQueryParameter("name");
				File bookFile = AppUtil.getEpubFile(activity, bookId, bookName);
				// A local epub file is opened at once with the raw action url; otherwise a
				// download is queued that carries the book id and name.
				if (bookFile != null && bookFile.exists()) {
					FileBrowserManager.getInstance(activity).openBook(bookFile, url.getRawUrl());
				} else {
					DownloadData data = new DownloadData();
					data.setUrl(readuserdo_url);
					data.setName(bookName);
					data.setType(9);
					data.setCallbackFlag(268435457);
					data.setBookId(bookId);
					NdActionDispatcher.startDownload(activity,data);
				}
				break;
			}
			case CHAPTER_EPUB: {
				String readuserdo_url = url.getParam("readuserdo_url");
				Uri uri = Uri.parse(readuserdo_url);
				String bookId = uri.getQueryParameter("bookid");
				String bookName = uri.getQueryParameter("name");
				File bookFile = AppUtil.getEpubFile(activity, bookId, bookName);
				if (bookFile != null && bookFile.exists()) {
					// Unlike READ_EPUB, this opens the chapter view of the local file by its
					// absolute path.
					AppUtil.openEpubChapter(activity, bookId, bookFile.getAbsolutePath());
				} else {
					DownloadData data = new DownloadData();
					data.setUrl(readuserdo_url);
					data.setName(bookName);
					data.setType(9);
					data.setCallbackFlag(268435472);
					data.setBookId(bookId);
					NdActionDispatcher.startDownload(activity,data);
				}
				break;
			}
			case DOWNLOAD_EPUB: {
				String readuserdo_url = url.getParam("readuserdo_url");
				Uri uri = Uri.parse(readuserdo_url);
				String bookId = uri.getQueryParameter("bookid");
				String bookName = uri.getQueryParameter("name");
				// Starts a download without checking for an existing local file.
				AppUtil.downloadEpub(activity, bookId, bookName);
				break;
			}
			case CARTOON_CATEGORY:
			case CARTOON_CATEGORY_U17:
			case CARTOON_BATCH_BUY:
				// The three cartoon types only show the no-feature toast.
				ToastUtil.showRes(R.string.no_feature);
			default:
				break;
		}
		// Every type that gets past the checks returns 0, whether or not a case handled it.
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(NdActionUrl url, NdActionHandler handler, boolean showContentMenu) {
		super.onDispatchWithoutView(url, handler, showContentMenu);
		// Runs the full dispatch with a null view; its result is ignored and 0 is always returned.
		onDispatchWithView(null, url, handler);
		return 0;
	}

	@Override
	public String getHandlerName() {
		// The same word toOnlineUrl swaps out of raw action urls.
		return "readuserdo";
	}

	public void setListener(ReadUserDoListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Loads a protocol 7001 reply asynchronously through the cache with RefreshType.ACT, and the
	 * reply's resultState decides which listener call, screen or toast follows.
	 */
	private void sendUserDoRequest(final NdDataConst.FrameUserDoType type, final String url) {
		// The same analytics event is logged for every type sent through here.
		Analytics.onEvent(ApplicationInit.appContext, "80001", "书籍详情_收藏");
		new DataRequestManager().loadAsyncWithCache(RefreshType.ACT, 7001, UrlUtil.buildUrl(url), ProtocolData.Response_7001.class, null, null,
				new DataListener<ProtocolData.Response_7001>() {
					@Override
					public void onException(int cmd, int status, LoadOptions requestOption, Throwable exception) {
						DataListenerHelper.dispatchException(this, cmd, status, requestOption, exception);
					}

					@Override
					public void onPulled(int cmd, ProtocolData.Response_7001 response, LoadOptions requestOption) {
						// Runs before the null checks, so auto-pay state is stored even when no
						// listener is set.
						if (type == NdDataConst.FrameUserDoType.AUTO_PAY) {
							// 自动购买数据库标记，书籍上次访问是否开启自动购买
							updateAutoPayState(response, url);
						}
						// A null reply or an unset listener means no listener call and no toast.
						if (response != null && mListener != null) {
							int result = response.resultState;
							String msg = null;
							switch (result) {
								// For result 10000, month payment always counts as success; other
								// types succeed only when actionNewStatus is 1, so status 0 calls
								// onReadUserDoFail, and the message is shown either way.
								case 10000: {
									if (type == NdDataConst.FrameUserDoType.MONTHPAYMENT) {
										// 开通包月
										mListener.onReadUserDoSuccess(response);
									} else {
										if (response.actionNewStatus == 1) {
											mListener.onReadUserDoSuccess(response);
										} else {
											mListener.onReadUserDoFail(response);
										}
									}
									msg = response.message;
								}
								break;
								case 10003: {
									// Result 10003 opens the login screen; msg stays null, so no
									// toast and no listener call follow.
									openLogin();
								}
								break;
								case 10011:
									// Result 10011 reports failure for month payment and opens
									// recharge for every other type, with no toast.
									if (type == NdDataConst.FrameUserDoType.MONTHPAYMENT) {
										mListener.onReadUserDoFail(response);
									} else {
										NdActionDispatcher.getInstance(getActivity()).openRecharge();
									}
									break;
								default:
									// Any other result shows errMsg and leaves the listener
									// uncalled.
									msg = response.errMsg;
									break;
							}
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.showText(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onError(int cmd, int status, LoadOptions requestOption) {
						// Errors are only logged, and the listener is not told.
						LogUtil.logErrorCode(cmd);
					}
				}, true);
	}

	private void sendFeedback(String url, String content) {
		// If building the body throws, bs stays null and the request is still sent.
		byte[] bs = null;
		try {
			bs = SyncDataUtil.buildPostData(new SyncDataUtil.ContentParam("content", content));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new DataRequestManager().loadAsyncWithBody(RefreshType.ACT, 7001, UrlUtil.buildUrl(url), ProtocolData.Response_7001.class, null, null,
				new DataListener<ProtocolData.Response_7001>() {
					@Override
					public void onException(int cmd, int status, LoadOptions requestOption, Throwable exception) {
						DataListenerHelper.dispatchException(this, cmd, status, requestOption, exception);
					}

					@Override
					public void onPulled(int cmd, ProtocolData.Response_7001 response, LoadOptions requestOption) {
						// Success depends only on actionNewStatus being 1, since resultState is
						// not read here, and no toast is shown.
						if (response == null || mListener == null) {
							return;
						}
						if (response.actionNewStatus == 1) {
							mListener.onReadUserDoSuccess(response);

						} else {
							mListener.onReadUserDoFail(response);
						}
					}

					// Errors are silent here, so the listener hears nothing.
					@Override
					public void onError(int cmd, int status, LoadOptions requestOption) {

					}
				}, bs);
	}

	/**
	 * Every exception is logged and swallowed, so a failure simply opens nothing.
	 */
	private void openChapter(NdActionUrl url,boolean showBatch) {
		try {
			final String chaptersUrl = url.getParam("readuserdo_url");
			Intent intent = newIntent(url,showBatch? TROChapterActivity.class:ROChapterActivity.class);
            int result = 0;
            String bookname = url.getParam("name");
            String bookid = url.getParam("bookid");
            String sid  = url.getParam("siteid");
            String dstat = url.getParam("dstat");
            // Reads the saved chapter index for this book and site from history, or 0 when there
            // is none.
            result = queryChapterIndex(bookid,sid);
            // Reuses or creates the session for this site and book and moves it to the saved
            // index.
            NovelZoneSession espObj =  buildChapterInfo(chaptersUrl,bookname,bookid,sid,result);
            Bundle newpar = new Bundle();
            newpar.putInt("chapterIndex", result);
            newpar.putString("siteid", sid);
            newpar.putString("bookid", bookid);
            newpar.putString("chapterid", queryChapterId(bookid, sid));

            String siteUrl = espObj.getSiteUrl();
            // The chapters url passed on is the session's site url, not the raw readuserdo_url.
            newpar.putString("chaptersurl", siteUrl);
            newpar.putString("bookname", espObj.getDisplayName());
            newpar.putInt("siteFlag", 1);
            newpar.putString("from","readuserdo");
            String buyUrl = url.getRawUrl();
            // Rewrites the raw action url into its readonline form for the opened screen.
            buyUrl = toOnlineUrl(buyUrl);
            newpar.putString("key_primeval_url", buyUrl);
            // Passes the action url's flags through as isButtonGouMai.
            newpar.putInt("isButtonGouMai",url.getFlags());
            intent.putExtras(newpar);
            intent.putExtra("markBookId", bookid);
            intent.putExtra("chapterIndex", result);
			intent.putExtra("show_Content_Menu",showBatch);
            Activity activity = getActivity();
            // is_from_bookstore is the reverse of isFromShelf when the activity can say, and true
            // otherwise.
            if (activity instanceof NavigationBar2.NavigationBarAware) {
				intent.putExtra("is_from_bookstore",!((NavigationBar2.NavigationBarAware) activity).isFromShelf());
            }
            else {
            	intent.putExtra("is_from_bookstore", true);
            }
			if(!TextUtils.isEmpty(dstat)){
				intent.putExtra("from_id",dstat);
			}
            // Started without a request code, so no result comes back here.
            getActivity().startActivity(intent);
            
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	/**
	 * bookFrom is the site id and haveCount the chapter index to start from, as openChapter passes
	 * them.
	 */
	protected NovelZoneSession buildChapterInfo(final String link, final String bookName, final String bookId, final String bookFrom, int haveCount) {
		final NovelZoneSession espObj = NovelZoneSession.getOrCreate(bookFrom, link, bookId, bookName, null);
		espObj.setCurrentIndex(haveCount);
		return espObj;
	}

	/**
	 * Shows the given text in a scrollable dialog; confirm opens the recharge screen and cancel
	 * only dismisses it.
	 */
	private void showTextDialog(String str) {
		ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(getActivity());
		builder.setTitle(R.string.title_listen_dialog);
		TextView textView = new TextView(getActivity());
		ScrollView scrollView = new ScrollView(getActivity());
		textView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
		textView.setTextSize(20);
		textView.setPadding(10, 10, 10, 10);
		textView.setText(str);
		textView.setScrollContainer(true);
		scrollView.addView(textView);
		builder.setView(scrollView);
		builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NdActionDispatcher.getInstance(getActivity()).openRecharge();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Returns the string in column 22 of the first history row for this book and site, or "" when
	 * there is no row or the query throws; the cursor is always closed.
	 */
	private String queryChapterId(String bookId, String siteid) {
		String chapterId = "";
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getHistoryCursorBySite(bookId, siteid);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				chapterId = cursor.getString(22);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapterId;
	}

	/**
	 * Same lookup as queryChapterId but reads an int from column 9, defaulting to 0.
	 */
	private int queryChapterIndex(String bookId, String siteid) {
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getHistoryCursorBySite(bookId, siteid);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
                result = cursor.getInt(9);// 获取章节索引
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Records state only when resultState equals RESULT_SUCCSSED: 1 when actionNewStatus is 1,
	 * otherwise 0, keyed by the book and site ids parsed from the url.
	 */
	private void updateAutoPayState(ProtocolData.Response_7001 response, String subUrl) {
		if (response != null) {
			int result = response.resultState;
			if (result == BaseNdData.RESULT_SUCCSSED) {
				// subUrl is the request url after any auto action part was appended.
				Book book = BookUrlParser.parse(subUrl);
				if (response.actionNewStatus == 1) {
					AutoPayRecorder.getInstance().setAutoPayState(book.getId(), book.getSiteId(), 1);
				} else {
					AutoPayRecorder.getInstance().setAutoPayState(book.getId(), book.getSiteId(), 0);
				}
			}
		}
	}

	/**
	 * Opened when a 7001 reply returns 10003.
	 */
	private void openLogin() {
		Intent intent = new Intent(getActivity(), UserLoginActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Turns a readuserdo action url into a readonline one and drops its last argument.
	 */
	private String toOnlineUrl(String urlstr) {
		int index;
		// A url without "readuserdo" is returned as given.
		if (urlstr.indexOf("readuserdo") == -1)
			return  urlstr;
		// For example, "x readuserdo(a,b)" becomes "x readonline(a,b)" here and then "x
		// readonline(a)" after the cut below.
		urlstr = urlstr.replaceFirst("readuserdo", "readonline");
		index = urlstr.lastIndexOf(',');
		// With no comma, only the name is swapped and the rest stays intact.
		if (index == -1)
			return  urlstr;
		urlstr = urlstr.substring(0, index) + ')';
		return urlstr;
	}

	/**
	 * onReadUserDoSuccess can get null from the screen callbacks, while onReadUserDoFail always
	 * gets a non-null reply.
	 */
	public interface ReadUserDoListener {

		public void onReadUserDoSuccess(ProtocolData.Response_7001 baseData);

		public void onReadUserDoFail(ProtocolData.Response_7001 baseData);
	}

}
