/*
 * Redeems a code the user enters. The text field is prefilled from the launching intent's "code"
 * extra. A submit click sends the text as parameter "sn" in protocol request 40032. The response's
 * type decides the follow-up: types 2 and 5 start a download that is passed to BookshelfManager
 * once complete, types 0 and 1 add newCoin to the coin or gift-coin balance of the stored session,
 * and type 3 saves and imports a book file on a worker thread. Every successful result closes the
 * activity.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfImportType;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.storage.StorageUtils;

import java.io.File;

/**
 * 兑换兑换码
 */
public class CodeCheckActivity extends BaseActivity implements View.OnClickListener
{
	private TextView submitView;
	/** 兑换码 */
	private EditText codeEditText;

	/** 领取验证码 */
	private String code;
	private NavigationBar navigationBar;

	/** 提交兑换码 */
	private void submitCode()
	{

		code = codeEditText.getText().toString();
		// Only non-empty text is sent, and it is not trimmed, so a code of spaces still goes out;
		// empty text leads to the code_check_none toast instead.
		if (codeEditText != null && !TextUtils.isEmpty(code))
		{
			showWaiting(false, 1, true);

			NetWriter netWriter = new NetWriter();
			netWriter.append("sn", code);
			// 40032 serves both as the protocol number in the URL and as the request tag passed to
			// loadAsyncWithCache.
			String url = netWriter.url(40032);

			DataRequestManager dataRequestManager = new DataRequestManager(
					Looper.getMainLooper());
			dataRequestManager.loadAsyncWithCache(RefreshType.ACT,
					40032, url,
					ProtocolData.Response_40032.class, null, null,new DataListener<ProtocolData.Response_40032>()
					{
						@Override
						public void onPulled(int tag, ProtocolData.Response_40032 result, LoadOptions options)
						{
							// A null result counts as a network error; a non-null result always
							// toasts errMsg first, and when the state is not success the activity
							// stays open.
							if (result != null)
							{
								ToastUtil.showToast(result.errMsg);
								// 成功
								if (result.resultState == BaseNdData.RESULT_SUCCSSED)
								{
									switch (result.type)
									{

										case 2 :
										case 5 :
											ToastUtil.showToast(result.msg);
											// The anonymous subclass passes getSavePath() to
											// BookshelfManager.onBookDownloaded after the base
											// completion handling.
											DownloadData data = new DownloadData() {
												@Override
												public void onComplete() {
												    super.onComplete();
                                                    BookshelfManager.onBookDownloaded(getSavePath());
                                                }
											};
											data.setDownloadUrl(result.downloadUrl);
											data.setName(result.bookInfo.bookName);
											data.setType(9);
											data.setBookId(result.bookInfo.bookId + "");
											NdActionDispatcher.startDownload(CodeCheckActivity.this, data);
											break;
										case 0 : // 钻石补给
											ToastUtil.showToast(result.msg);
											UserSession session = SessionManager.getUserSession();
											if (session != null)
											{
												// Adds the granted amount to the session balance and
												// saves the session; with no session the balance is
												// untouched but result code 4081 is still set.
												session.setCoin(session.getCoin()
														+ result.newCoin);
												SessionManager.saveUserSession(session);
											}
											setResult(4081);
											break;
										case 1 : // 礼金补给
											ToastUtil.showToast(result.msg);
											session = SessionManager.getUserSession();
											if (session != null)
											{
												session.setGiftCoin(session.getGiftCoin()
														+ result.newCoin);
												SessionManager.saveUserSession(session);
											}
											setResult(4081);
											break;

										case 3 : // 赠送电子书
											File file = null;
											// The directory becomes the storage root when
											// ensureStorageDir returns it, otherwise the data
											// root; an empty path skips both the file and the msg
											// toast.
											String savePath = StorageUtils.ensureStorageDir();
											if (!TextUtils.isEmpty(savePath))
											{
												savePath = (savePath.equals(StorageUtils
														.getStorageRoot()) ? StorageUtils
														.getStorageRoot() : StorageUtils
														.getDataRoot());
											}
											if (!TextUtils.isEmpty(savePath))
											{
												// For example, bookName "Dune" gives <dir>/Dune.ndl;
												// if that file already exists, save and import are
												// skipped but msg is still shown.
												file = new File(savePath,
														result.bookInfo.bookName
																+ ".ndl");
												if (!file.exists())
												{
													// file is assigned twice, so the anonymous thread
													// needs this final copy to capture it.
													final File bookFile = file;
													// Off the main thread the save runs in place, so the
													// import reads the saved file.
													new Thread() {
														@Override
														public void run() {
															BookSaver.saveBookInBackground(
																	false,
																	result.bookInfo.bookName,
																	String.valueOf(result.bookInfo.bookId),
																	5,
																	result.bookInfo.readOnlineHref,
																	-1,
																	0,
																	false, "");

															BookshelfManager.importBook(bookFile, true, BookshelfImportType.NEW);
														}
													}.start();
												}

												ToastUtil.showToast(result.msg);
											}

											break;
										default :
											if (!TextUtils.isEmpty(result.msg))
											{
												ToastUtil.showToast(result.msg);
											}
											break;
									}

									// Runs for every successful type, so the screen closes right
									// after the download or save has been started.
									finish();
								}
							}
							else
							{
								ToastUtil.showToast(getResources().getString(
										R.string.network_request_error));
							}
							hideWaiting();
						}
						
						@Override
						public void onError(int tag, int errorCode, LoadOptions options)
						{
							hideWaiting();
							ToastUtil.showToast(getResources().getString(
									R.string.network_request_error));
						}
						
						@Override
						public void onException(int requestTag, int requestType, LoadOptions options, Throwable cause)
						{
							// Exceptions go to DataListenerHelper.dispatchException instead of the
							// toasts used by onPulled and onError.
							DataListenerHelper.dispatchException(this, requestTag, requestType, options, cause);
						}
					}, true);
		}
		else
		{
			ToastUtil.showToast(getResources().getString(R.string.code_check_none));
		}
	}

	/** 初始化数据 */
	private void initView()
	{
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		submitView = (TextView) findViewById(R.id.submit_dui);
		submitView.setOnClickListener(this);

		codeEditText = (EditText) findViewById(R.id.et_name);
		// After onCreate, code is never null, so the else branch only clears the field when no
		// code was passed in.
		if (!TextUtils.isEmpty(code))
		{
			codeEditText.setText(code);
		}
		else
		{
			codeEditText.setText("");
		}

	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.common_back :
			{
				AppUtil.initWindowFlags(this);
				finish();
			}
				break;
			case R.id.submit_dui :
			{
				// submitCode runs only when AppUtil.isClickAllowed returns true for this view id
				// with 1000.
				if (AppUtil.isClickAllowed(v.getId(), 1000))
				{
					AppUtil.initWindowFlags(CodeCheckActivity.this);
					submitCode();
				}
			}
				break;
			default :
				break;
		}
		// Tracking runs for every click, including throttled and unmatched ones.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_check_activity);

		try {
			code = getIntent().getStringExtra("code");
			// Both a missing extra and any exception while reading it leave code as "". initView
			// must run afterwards so the field shows that value.
			code = (code == null)? "" : code;
		} catch (Exception e){
			e.printStackTrace();
			code = "";
		}

		initView();

	}

}
