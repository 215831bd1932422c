/*
 * Drives the batch-download entry on a chapter screen: it wires a top-bar button, and on a click
 * shows a purchase flow, a chapter download panel or a manage menu, depending on whether a
 * download is running and on the book's type and payment info. Chosen download kinds are not
 * fetched here but passed to a DownloadListener as a type number. Progress from outside arrives
 * through postProgress, postFinished and postReset, which queue messages on a Handler so the
 * button is changed on the thread that built this menu. init must run before the button reacts,
 * and release drops the host activity and closes the stored popup. Purchases save the bought book
 * as an .ndl file and add it to the bookshelf.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookread.text.ArrayItemsDialog;
import com.tormelin.bookread.text.BuyFullBookWindow;
import com.tormelin.bookread.text.PaymentWaitTask;
import com.tormelin.bookread.text.textpanel.ChapterDownloadPanel;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.common.SkinResources;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.download.DownloadManager;
import com.tormelin.frame.window.BasePopupWindow;
import com.tormelin.mainutil.tutil.ReadStatReporter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.RechargeNavigator;
import com.tormelin.setting.AppSettings;
import com.tormelin.utils.dialog.ConfirmDialog2;
import com.tormelin.zone.novelzone.BookInfo;
import com.tormelin.zone.novelzone.LocalBookInfo;
import com.tormelin.zone.novelzone.OnlineBookInfo;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.ZoneConfigManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.storage.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BatchDownloadMenu {
	/**
	 * Message codes read by handleProgressMessage; they only need to differ from each other.
	 */
	private static final int MSG_RESET = 1200;
	private static final int MSG_FINISHED = 1300;
	private static final int MSG_PROGRESS = 1400;
	/**
	 * Host screen; release sets it to null, which is why the paths that finish it check it first.
	 */
	private Activity activity;
	/**
	 * Found in initViews, so it stays null before init or when the layout has no R.id.right_view2;
	 * every use checks for null.
	 */
	private TextView downloadButton;

	private MenuListener menuListener;

	private ClearCallback clearListener;

	private DownloadListener downloadListener;
	/**
	 * Built in the constructor on the calling thread's looper; all button updates go through it.
	 */
	private MessageHandler handler;

	private String bookId;

	private BookInfo bookInfo;
	/**
	 * Loads the zone config and the buy-full-book response; loadAndShowMenu does nothing when it
	 * is null.
	 */
	private DataRequestManager requestor;

	/**
	 * Holds only the manage dialog from loadAndShowMenu, so dismissPopup closes just that one.
	 */
	private BasePopupWindow menuDialog;

	private LinearLayout giftPayLayout;

	private TextView giftDoublePayView;

	/**
	 * Passed to ChapterDownloadPanel as the chapter to start from.
	 */
	private int chapterIndex;

	private String chapterName;

	/**
	 * Passed to the panel and to the purchase report; empty unless set by the constructor or
	 * setSource.
	 */
	private String source = ""; // 章节来源

	/**
	 * 章节下载监听
	 * 
	 */
	public interface DownloadListener {
		void onPrepare();

		/**
		 * Types sent from this class: 0 all free chapters, 1 next twenty, 2 all remaining, each
		 * with a null url and group, and 3 for one chapter with its href and group.
		 */
		void onDownload(int dwonloadType, String url, ROChapterActivity.ChapterGroup menuItem);

		void onRefresh();
	}

	/**
	 * 清理下载内容的监听
	 * 
	 */
	public interface ClearCallback {
		void onClear();
	}

	/**
	 * 菜单监听
	 * 
	 */
	public interface MenuListener {
		/**
		 * The manage menu reports position 0 with a null text.
		 */
		void onMenuItem(int menuItemId,
				String menuItemText);
	}

	public BatchDownloadMenu(Activity activity, String bookId, int chapterIndex, final String chapterName, BookInfo bookInfo,
			DataRequestManager requestor) {
		// Same as the full constructor with an empty source.
		this(activity,bookId,chapterIndex,chapterName,bookInfo,requestor,"");
	}

	public BatchDownloadMenu(Activity activity, String bookId, int chapterIndex, String chapterName, BookInfo bookInfo,
							 DataRequestManager requestor,String from) {
		// The handler exists before init, so posts sent early are still queued and handled.
		this.handler = new MessageHandler(this);
		this.activity = activity;
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.bookInfo = bookInfo;
		this.requestor = requestor;
		this.source = from;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * 全部下载完成
	 */
	public void postFinished(boolean success) {
		if (handler == null)
			return;
		// The flag object lets handleProgressMessage tell a real completion from a plain stop;
		// only true shows the 100 percent state for a moment.
		handler.sendMessage(handler.obtainMessage(MSG_FINISHED, new FinishedFlag(success)));
	}

	private class FinishedFlag {
		public boolean finished;

		public FinishedFlag(boolean b) {
			finished = b;
		}
	}

	/**
	 * A missing book info counts as free.
	 */
	public boolean isFree() {
		return bookInfo == null || bookInfo.isFree();
	}

	/**
	 * 初始化下载，更新下载状态
	 */
	public void init() {
		// Views must be found before refreshDownloadButton, or it has no button to update.
		onInit();
		initViews();
		refreshDownloadButton();
	}

	private void onInit() {
	}

	public void setButtonInvisible(boolean invisible) {
		if (downloadButton != null) {
			// Either way the button ends up hidden; the flag only chooses whether it keeps its
			// layout space.
			downloadButton.setVisibility(invisible ? View.INVISIBLE : View.GONE);
		}
	}

	/**
	 * False when the host was released or there is no active network.
	 */
	public boolean isNetworkAvailable() {
		if (activity != null) {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 事件
	 */
	private View.OnClickListener batchBuyListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			int viewId = v.getId();
			switch (viewId) {
			case R.id.right_view2: // 下载
				com.tormelin.Analytics.onEvent(activity, "40005", "目录-批量购买");
				com.tormelin.ClickStatistics.trackClick(activity, "YD-CD-ML-002", "阅读-菜单-目录-批量下载");

				com.tormelin.analytics.Analytics.logEventId(60020100L);
				loadAndShowMenu(true);
				break;
			default:
				break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 事件.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			handleWmlClick(view, null);
			if (!isNetworkAvailable()) {
				finishIfTroChapter();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	/**
	 * 事件.
	 */
	private View.OnClickListener downloadMenuListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof DownloadOptions.Option) {
				DownloadOptions.Option item = (DownloadOptions.Option) tag;
				switch (item.type) {
				case 0:
					com.tormelin.Analytics.onEvent(activity, "40006", "目录_菜单_下载所有免费章节");
					dismissPopup();
					// 交由下载监听处理
					if (DownloadManager.isNetworkAvailable()) {
						if (downloadListener != null)
							downloadListener.onDownload(0, null, null);
					} else {
						ToastUtil.showToast(R.string.common_message_netConnectFail);
						finishIfTroChapter();
					}
					break;
				case 1:
					com.tormelin.Analytics.onEvent(activity, "40007", "目录_菜单_下载20章");
					dismissPopup();
					// 交由下载监听处理
					if (DownloadManager.isNetworkAvailable()) {
						if (downloadListener != null)
							downloadListener.onDownload(1, null, null);
					} else {
						ToastUtil.showToast(R.string.common_message_netConnectFail);
						finishIfTroChapter();
					}
					break;
				case 2:
					com.tormelin.Analytics.onEvent(activity, "40008", "目录_菜单_下载剩余全部");
					dismissPopup();
					// 交由下载监听处理
					if (DownloadManager.isNetworkAvailable()) {
						if (downloadListener != null)
							downloadListener.onDownload(2, null, null);
					} else {
						ToastUtil.showToast(R.string.common_message_netConnectFail);
						finishIfTroChapter();
					}
					break;
				default:
					break;
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 购买整本书
	 */
	private void showBuyDialog() {
		BuyFullBookWindow bookWindow = new BuyFullBookWindow(activity, bookId, this.chapterName,
				bookInfo.getFullBookPrice(),
				new BuyFullBookWindow.BuyFullBookListener() {

					@Override
					public void onBought(ProtocolData.BuyFullBookResponse response) {
						ReadStatReporter.report(bookId, ReadStatReporter.TYPE_5, ReadStatReporter.STATUS_0, source, "","");
						// After a purchase the wait task runs; on cancel it finishes the host, on
						// completion it finishes the host and then saves the book from the
						// captured response.
						PaymentWaitTask task = new PaymentWaitTask(
								(BaseActivity)activity, bookId) {

							@Override
							protected void onCancelled() {
								super.onCancelled();
								if (activity != null) {
									activity.finish();
								}
							}

							@Override
							protected void onPostExecute(Object result) {
								super.onPostExecute(result);
								if (activity != null) {
									activity.finish();
								}
								saveBook(response.book);
							}
						};
						// Runs on the thread pool rather than AsyncTask's default serial executor,
						// so it is not queued behind other tasks.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					@Override
					public void dismiss() {
						if (activity instanceof TROChapterActivity) {
							activity.finish();
						}
					}
				});
		bookWindow.show();
	}
	
	/**
	 * 判断用户库币是否足够 足够则买整本书
	 */
	private void showBatchBuyDialog() {
		TextView tv = new TextView(activity);
		ScrollView sv = new ScrollView(activity);
		tv.setTextColor(activity.getResources().getColor(R.color.common_black));
		tv.setTextSize(20);
		tv.setPadding(10, 10, 10, 10);
		tv.setText(activity.getResources().getString(R.string.batch_buy_all_book, bookInfo.getFullBookPrice()));
		// The text sits in a ScrollView so a long price message can scroll inside the dialog.
		tv.setScrollContainer(true);
		sv.addView(tv);
		
		ConfirmDialog2 dialog = new ConfirmDialog2(activity,
				R.string.batch_buy_all, sv, R.string.cancel,
				R.string.common_btn_confirm);
		dialog.show();
		dialog.setButtonListener(new ConfirmDialog2.CommonDialogListener() {

			@Override
			public void onConfirm(int buttonId) {
				if (SessionManager.isLoggedIn()) {
					if (SessionManager.getUser().getMoney()
							+ SessionManager.getUser().getGiftMoney() >= bookInfo
							.getFullBookPrice()) {
						
						NetWriter w = new NetWriter();
						w.append("BookId", bookId);

						String netAddress = w
								.url(20011);
						
						// The response comes back directly from the requestor; null is treated as
						// a failure and leaves the host open.
						ProtocolData.BuyFullBookResponse response = requestor
								.loadFromCache(RefreshType.ACT,
										7001,
										netAddress,
										ProtocolData.BuyFullBookResponse.class);
						if (response != null) {
							if (response.resultState == BaseNdData.RESULT_SUCCSSED) {
								if (response.book != null) {
									saveBook(response.book);
									ToastUtil.showToastText(activity.getResources().getString(R.string.batch_buy_all_success));
								} else {
									ToastUtil.showToastText(activity.getResources().getString(R.string.batch_buy_all_fail));
								}
							} else {
								ToastUtil.showToastText(response.errMsg);
							}
							// Any non-null response finishes the host, on success and on error
							// alike.
							if (activity != null) {
								activity.finish();
							}
						} else {
							ToastUtil.showToastText(activity.getResources().getString(R.string.batch_buy_all_fail));
						}
					} else {
						if (activity != null) {
							RechargeNavigator.showRecharge(activity);
							activity.finish();
						}
					}
				} else {
					Intent intent = new Intent(activity, UserLoginActivity.class);
					activity.startActivity(intent);
				}
				
			}

			@Override
			public void onCancel(int buttonId) {
				// Cancelling both closes the dialog and finishes the host.
				dialog.dismiss();
				activity.finish();
			}
		});
	}
	
	/**
	 * 保存整本ndl
	 */
	private void saveBook(ProtocolData.Response_8002_Book book) {
		String savePath = StorageUtils.ensureStorageDir();
		if (!TextUtils.isEmpty(savePath)) {
			if(savePath.equals(StorageUtils.getStorageRoot())){
				savePath = StorageUtils.getStorageRoot();
			} else {
			    savePath = StorageUtils.getDataRoot();
            }
		}
		File filename = new File(savePath, book.bookName + ".ndl");

		if (!filename.exists()) {
			BookSaver.saveBookInBackground(false, book.bookName,
					String.valueOf(book.bookId), 5, book.readOnlineHref,
					-1, 0, false,
					book.authComment);
			BookshelfManager.addBook(filename, true);
		}
	}

	/**
	 * Static and weakly linked to the menu, so queued or delayed messages, such as the 300 ms
	 * reset, do not keep the menu alive; messages that arrive after it is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<BatchDownloadMenu> ownerRef;

		public MessageHandler(BatchDownloadMenu activity) {
			this.ownerRef = new WeakReference<BatchDownloadMenu>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this.ownerRef.get() != null)
				ownerRef.get().handleProgressMessage(msg);
		}
	}

	/**
	 * Button text comes from the shared BatchDownloadState and the button starts hidden; in init,
	 * refreshDownloadButton then makes it visible.
	 */
	private void initViews() {
		boolean t = BatchDownloadState.isDownloading();
		downloadButton = (TextView) activity.findViewById(R.id.right_view2);
		if (downloadButton != null) {
			int progress = BatchDownloadState.getProgress();
			downloadButton.setText(t ? getProgressText(progress) : "");
			downloadButton.setOnClickListener(batchBuyListener);
			downloadButton.setVisibility(View.GONE);
		}
		giftDoublePayView = (TextView) activity.findViewById(R.id.gift_double_pay);
		giftPayLayout = (LinearLayout) activity.findViewById(R.id.layout_gift_pay);
	}

	/**
	 * Progress at or below 0 queues a reset that re-reads the shared state, and 100 or more queues
	 * a plain finish that restores the idle icon. Values from 1 to 99 update the text and step
	 * icon. Example: 37 shows 37 percent and icon step 2, since 37 / 12.5 = 2.96.
	 */
	private void handleProgressMessage(Message msg) {
		switch (msg.what) {
		case MSG_PROGRESS:
			int arg = msg.arg1;
			if (arg <= 0) {
				postReset();
			} else if (arg >= 100) {
				postFinished(false);
			} else {
				if (downloadButton != null) {
					downloadButton.setText(getProgressText(arg));
					downloadButton.setBackgroundResource(getDownloadIcon(arg));
					// Progress makes the button visible only on a ContentActivity that allows it.
					if(activity instanceof ContentActivity && ((ContentActivity)activity).canShowDownloadButton()){
						downloadButton.setVisibility(View.VISIBLE);
					}
				}

			}
			break;
		case MSG_FINISHED:
			FinishedFlag flag = null;
			if ((msg.obj != null) && (msg.obj instanceof FinishedFlag)) {
				flag = (FinishedFlag) msg.obj;
			}

			// A true flag shows 100 percent with the last step icon, then restores the idle skin
			// icon and empty text after 300 ms; otherwise it restores them at once.
			if (flag != null && flag.finished) {
				if (downloadButton != null) {
					downloadButton.setText(getProgressText(100));
					downloadButton.setBackgroundResource(getDownloadIcon(100));
				}
				if (handler != null)
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (downloadButton != null) {
								downloadButton.setText("");
								// The idle icon is resolved through SkinResources for the current
								// day or night mode.
								downloadButton
										.setBackgroundResource(SkinResources.getResId(
												"drawable",
												"menu_top_download_selector",
												R.drawable.dn_day_menu_top_download_selector,
												AppSettings.getInstance().isDayMode()));
							}
						}
					}, 300);
			} else {
				if (downloadButton != null) {
					downloadButton.setText("");
					downloadButton
							.setBackgroundResource(SkinResources.getResId(
									"drawable",
									"menu_top_download_selector",
									R.drawable.dn_day_menu_top_download_selector,
									AppSettings.getInstance().isDayMode()));
				}
			}
			break;
		case MSG_RESET:
			if (downloadButton != null) {
				// A reset shows whatever progress BatchDownloadState holds now, not the value that
				// was posted.
				int progress = BatchDownloadState.getProgress();
				downloadButton.setText(getProgressText(progress));
				downloadButton.setBackgroundResource(getDownloadIcon(progress));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps progress to one of nine icon steps by truncating progress / 12.5. Examples: 99 gives
	 * 7.92, so step 7; 100 gives step 8; -5 gives -0.4, truncated to step 0; -13 and anything
	 * above 112.4 fall to the default icon.
	 */
	public static int getDownloadIcon(int progress) {
		int resId;
		switch ((int) (progress / 12.5D)) {
		case 8:
			resId = R.drawable.download_big_waitting_8;
			break;
		case 7:
			resId = R.drawable.download_big_waitting_7;
			break;
		case 6:
			resId = R.drawable.download_big_waitting_6;
			break;
		case 5:
			resId = R.drawable.download_big_waitting_5;
			break;
		case 4:
			resId = R.drawable.download_big_waitting_4;
			break;
		case 3:
			resId = R.drawable.download_big_waitting_3;
			break;
		case 2:
			resId = R.drawable.download_big_waitting_2;
			break;
		case 1:
			resId = R.drawable.download_big_waitting_1;
			break;
		case 0:
			resId = R.drawable.download_big_waitting_0;
			break;
		default:
			resId = R.drawable.download_waitting_0;
			break;
		}
		return resId;
	}

	/**
	 * Clamps to 0 to 100 before formatting, so -3 shows 0 and 140 shows 100.
	 */
	private String getProgressText(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		String prompt = ApplicationInit.appContext.getString(
				R.string.batch_download_progress, progress);
		return prompt;
	}

	/**
	 * Closes the host only when it is a TROChapterActivity; other hosts stay open.
	 */
	private void finishIfTroChapter() {
		if (activity != null && activity instanceof TROChapterActivity) {
			activity.finish();
		}
	}

	/**
	 * 发送更新下载状态的消息
	 */
	public void postProgress(int progress) {
		if (handler == null)
			return;
		// The progress value travels in arg1.
		handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress, 0));
	}

	/**
	 * 重置状态
	 */
	public void postReset() {
		if (handler == null)
			return;
		handler.sendEmptyMessage(MSG_RESET);
	}

	/**
	 * The panel gets both click listeners, the free flag, name, chapter infos and source;
	 * dismissing it hides waiting views on a frame BaseActivity and finishes a TROChapterActivity
	 * host.
	 */
	public void showTextPanel(boolean autoPanda) {
		final ChapterDownloadPanel textPanel = new ChapterDownloadPanel(
				activity, bookId, menuClickListener, downloadMenuListener, chapterIndex, isFree(),getBookName(),getWmlInfos(),source) {

			@Override
			public void onDismiss() {
				if (activity instanceof com.tormelin.frame.activity.BaseActivity) {
					((com.tormelin.frame.activity.BaseActivity) activity).hideWaitingAll();
				}
				if (activity != null && activity instanceof TROChapterActivity) {
					activity.finish();
				}
			}
		};
		textPanel.show();
	}
	/**
	 * When no download is running it closes any popup, loads the zone config and picks a flow in
	 * the callback. While a download runs it shows a manage menu where item 0 goes to menuListener
	 * and item 1 to clearListener.
	 */
	public void loadAndShowMenu(final boolean showDirect) {
		if (requestor == null) {
			return;
		}
		if (!BatchDownloadState.isDownloading()) {
			dismissPopup();
			ZoneConfigManager.loadZoneConfig(requestor, false, new DataListener<ProtocolData.Response_10011>() {
				@Override
				public void onPulled(int toWhere, ProtocolData.Response_10011 response, LoadOptions requestOptions) {
					// Any nonzero isAutoPandaMulityWML counts as true.
					boolean autoPanda = response.isAutoPandaMulityWML != 0;
					if (bookInfo != null) {
						if (bookInfo instanceof OnlineBookInfo) {
							// Online books of type 3 always get the buy dialog. Type 0, or any
							// other type when showDirect is true, gets the panel. Otherwise
							// payType 1 with whole-book pay gets the buy dialog, payType 2 or type
							// 2 buys at once, and the rest get the panel.
							if (bookInfo.getBookType() == 0 || showDirect) {
								if ((bookInfo.getBookType() == 3)) 
								{
									showBuyDialog(); // 显示购买提示
								} else {
									showTextPanel(autoPanda);
								}
							} else {
								if ((bookInfo.getPayType() == 1 && bookInfo
										.isWholeBookPay())
										|| bookInfo.getBookType() == 3) {
									showBuyDialog();
								} else if (bookInfo.getPayType() == 2
										|| bookInfo.getBookType() == 2) {
									// Buys at once without a confirm step; the result is toasted
									// and the host finished in every case.
									NetWriter w = new NetWriter();
									w.append("BookId", bookId);

									String netAddress = w.url(20011);
									
									ProtocolData.BuyFullBookResponse response2= requestor.loadFromCache(RefreshType.ACT, 7001, netAddress, ProtocolData.BuyFullBookResponse.class);
									if (response2 != null && response2.resultState == BaseNdData.RESULT_SUCCSSED) {
										if (response2.book != null) {
											saveBook(response2.book);
											ToastUtil.showToastText(activity.getResources().getString(R.string.batch_buy_all_success));
										} else {
											ToastUtil.showToastText(activity.getResources().getString(R.string.batch_buy_all_fail));
										}
									} else {
										ToastUtil.showToast(R.string.network_error);
									}
									
									if (activity != null) {
										activity.finish();
									}
								
								} else {
									showTextPanel(autoPanda);
								}
							}
						} else if (bookInfo instanceof LocalBookInfo) {
							
						}
					}
				}

				@Override
				public void onError(int toWhere, int uiId, LoadOptions requestOptions) {

				}

				@Override
				public void onException(int toWhere, int uiId, LoadOptions requestOptions, Throwable exception) {
					// Errors are ignored, but exceptions are handed to DataListenerHelper.
					DataListenerHelper.dispatchException(this, toWhere, uiId, requestOptions, exception);
				}
			});
		} else {
			dismissPopup();
			// Items come from R.array.guest_delete_download; closing the dialog finishes a
			// TROChapterActivity host.
			ArrayItemsDialog itemsDialog = new ArrayItemsDialog(activity,
					R.string.button_menu, R.array.guest_delete_download) {

				@Override
				protected void onDismiss() {
					finishIfTroChapter();
				}
			};
			itemsDialog
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							switch (position) {
								case 0:
									if (menuListener != null) {
										menuListener.onMenuItem(position, null);
									}

									break;
								case 1:
									if (clearListener != null) {
										clearListener.onClear();
									}

									break;

								default:
									break;
							}
							// Closes the menu after every item, including unknown positions.
							dismissPopup();
							SensorsDataAutoTrackHelper.trackListView(parent, view, position);
						}
					});
			// Stored so dismissPopup and release can close it later.
			menuDialog = itemsDialog;

			
			// Only shown while the host exists and is not finishing.
			if (activity != null && !activity.isFinishing()) {
				menuDialog.show();
			}
		}
	}

	/**
	 * Unlike initViews this always shows the button; the text is the shared progress only while a
	 * download runs.
	 */
	public void refreshDownloadButton() {
		if (downloadButton != null) {
			downloadButton.setVisibility(View.VISIBLE);
			boolean t = BatchDownloadState.isDownloading();
			int progress = BatchDownloadState.getProgress();
			downloadButton.setText(t ? getProgressText(progress) : "");// 显示下载进度
		}
	}

	/**
	 * Call when the host goes away; later messages still update the button, but paths that finish
	 * the host skip it.
	 */
	public void release() {
		dismissPopup();
		
		this.activity = null;
	}

	public void dismissPopup() {
		if (menuDialog != null && menuDialog.isShowing()) {
			menuDialog.dismiss();
		}
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setClearListener(ClearCallback clearListener) {
		this.clearListener = clearListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * 若点击项带有单章地址，下载对应章节
	 */
	public void handleWmlClick(View view, ROChapterActivity.ChapterGroup currChapterGroup) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
			downloadWmlChapter((ProtocolData.MulityWMLInfo) tag, currChapterGroup);
		}
	}

	private void downloadWmlChapter(ProtocolData.MulityWMLInfo info, ROChapterActivity.ChapterGroup currChapterGroup) {
		// A null info or an empty href is ignored without closing the popup.
		if (info != null && !TextUtils.isEmpty(info.href)) {
			dismissPopup();

			// 交由下载监听处理
			if (DownloadManager.isNetworkAvailable()) {
				if (downloadListener != null) {
					// Type 3 is the only download type that carries a url and a chapter group.
					downloadListener.onDownload(3, info.href, currChapterGroup);
				}
			} else {
				ToastUtil.showToast(R.string.common_message_netConnectFail);
			}
		}
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Empty when there is no book info, so the panel never gets a null name from here.
	 */
	public String getBookName() {
		String name = "";
		if (bookInfo != null) {
			name = bookInfo.getBookName();
		}
		return name;
	}

	public BookInfo getBookInfo() {
		return bookInfo;
	}

	/**
	 * Null when there is no book info; the list goes to the panel unchanged.
	 */
	public ArrayList<ProtocolData.MulityWMLInfo> getWmlInfos() {
		ArrayList<ProtocolData.MulityWMLInfo> array = null;
		if (bookInfo != null) {
			array = bookInfo.getWmlInfos();
		}
		return array;
	}
}
