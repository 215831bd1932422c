/*
 * Shows a grid of fonts to choose from, built from a server font list merged with fonts found on
 * the device. A system-font entry is placed first and, when the show_wifi_import flag is set, a
 * Wi-Fi import entry is placed last. onCreate binds the download service, builds these extra
 * entries and starts an asynchronous cached load whose callback creates the adapter; on error, a
 * list built only from device fonts is shown. While the activity is resumed, download progress
 * reports update the matching grid cell; a completed download is marked with price -5 until
 * checkDownloadedFont registers the file and turns such marks into -1. saveFontStyle stores the
 * chosen font name in the font preferences and in AppSettings.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.ContentType;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleManager;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.ServiceConnector;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadCallback;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceCallback;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.mainutil.tutil.CipherHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.FontFaceHelper;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.util.ArrayList;

public class TypefaceActivity extends BaseActivity {
	private GridView fontGrid = null;
	/**
	 * Set by setFontList and by the progress handler at 100 percent, and read by
	 * checkDownloadedFont; it stays null until one of these writes it.
	 */
	private ArrayList<ProtocolData.FontInfo> fontList;
	private FontAdapter fontAdapter = null;
	private DownloadService downloadService = null;
	private ServiceConnector serviceConnector = null;
	private NavigationBar navigationBar;
	private DataRequestManager dataLoader;
	ProtocolData.FontInfo defaultFont;// 系统字体
	ProtocolData.FontInfo wifiImportFont;// wifi传输
	/**
	 * Registered with the download service when it connects and on each resume, and cleared on
	 * pause; only the progress report changes the grid.
	 */
	private DownloadCallback downloadCallback = new DownloadCallback() {

		@Override
		public void onDownloadFailed(int index, String id) throws RemoteException {
		}

		@Override
		public void onDownloadStarted(int index, String id) throws RemoteException {
		}

		@Override
		public void onDownloadListChanged() throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onDownloadFinished(int index, String id) throws RemoteException {
			onDownloadCompleted(index, id);
		}

		@Override
		public void onDownloadCompleted(int index, String id) throws RemoteException {
		}

		@Override
		public void onDownloadLength(int status, String url, long contentLength)
				throws RemoteException {
		}

		@Override
		public void onDownloadCancelled(int index, String id) throws RemoteException {
		}

		@Override
		public void onDownloadSizeChanged(int index, String id, long currentSize,
				long totalSize) throws RemoteException {
		}

		@Override
		public void onDownloadPaused(int index, String id) throws RemoteException {
		}

		@Override
		public void onDownloadProgress(int index, String id, int progress)
				throws RemoteException {
			// Only reports with index 12 are handled. id must equal the path_font string plus "_"
			// plus the font name to match a grid item.
			if (index == 12
					&& getFontAdapter() != null) {
				// Every adapter entry is compared by name; a match finds its cell by using the
				// adapter's item id as a view id, and nothing happens if no such view exists.
				int size = getFontAdapter().getFonts().size();
				FontAdapter adapter = getFontAdapter();
				for (int i = 0; i < size; i++) {
					if ((getString(R.string.path_font) + "_" + adapter.getFonts()
							.get(i).fontName).equals(id)) {
						View view = findViewById((int) adapter.getItemId(i));
						if (view != null) {
							if (isLegacySdk()) {
								// 老机型隐藏下载进度条
								view.findViewById(R.id.download_bar)
										.setVisibility(View.GONE);
								((ProgressBar) view
										.findViewById(R.id.download_bar))
										.setProgress(progress);
								view.findViewById(R.id.font_need_load)
										.setVisibility(View.GONE);
							} else {
								view.findViewById(R.id.download_bar)
										.setVisibility(View.VISIBLE);
								((ProgressBar) view
										.findViewById(R.id.download_bar))
										.setProgress(progress);
								view.findViewById(R.id.font_need_load)
										.setVisibility(View.GONE);
							}
							// At 100 percent the entry gets price -5 and fontList points at the
							// adapter's list, so checkDownloadedFont can later find and convert
							// it.
							if (progress >= 100) {
								view.findViewById(R.id.font_need_load)
										.setVisibility(View.GONE);
								adapter.getFonts().get(i).price = -5;
								fontList = adapter.getFonts();
							}
							// On newer SDK levels the whole grid is redrawn on every progress
							// report.
							if (!isLegacySdk()) {
								notifyAdapterChanged();
							}
						}
					}
				}
			}
		}

	};
	private DataListener<ProtocolData.GetFontInfoResponse> pullCallback = new DataListener<ProtocolData.GetFontInfoResponse>() {
		@Override
		public void onPulled(int type, ProtocolData.GetFontInfoResponse response,
				LoadOptions options) {
			if (response != null && response.fonts != null) {

				// Device-only fonts come first, then server fonts; the system entry goes to index
				// 0, and the Wi-Fi entry is appended only when the system entry exists.
				response.fonts = mergeFonts(response.fonts);
				if (defaultFont != null) {
					response.fonts.add(0, defaultFont);
					if (wifiImportFont != null) {
						response.fonts.add(response.fonts.size(),
								wifiImportFont);
					}
				}
				// Each successful pull replaces the adapter, and refreshGrid attaches the new one
				// to the grid.
				fontAdapter = new FontAdapter(TypefaceActivity.this,
						response.fonts);
				refreshGrid();
			}
		}

		@Override
		public void onError(int type, int errorCode, LoadOptions options) {
			// After a failure toast, the list is built as the system entry, then each device font
			// marked bought with fontImg "local" and price -1, the same marks mergeFonts uses,
			// then the Wi-Fi entry if present.
			ToastUtil.showWithGravity(R.string.sign_details_fail, Gravity.CENTER, 0);
			if (defaultFont != null) {
				ArrayList<ProtocolData.FontInfo> list = getSystemFonts();

				ArrayList<ProtocolData.FontInfo> getList = new ArrayList<ProtocolData.FontInfo>();
				getList.add(defaultFont);

				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).hasBuy = true;
						list.get(i).fontImg = "local";
						list.get(i).price = -1;
						getList.add(list.get(i));
					}
				}
				if (wifiImportFont != null) {
					getList.add(wifiImportFont);
				}
				fontAdapter = new FontAdapter(TypefaceActivity.this, getList);
				refreshGrid();
			}
			return;
		}

		@Override
		public void onException(int resultCode, int errorCode,
				LoadOptions options, Throwable e) {
			// Exceptions are handed to DataListenerHelper rather than handled here.
			DataListenerHelper.dispatchException(this, resultCode, errorCode,
					options, e);
		}
	};

	@Override
	public ContentType getActivityType() {
		return (ContentType.typeface);
	}

	public FontAdapter getFontAdapter() {
		return this.fontAdapter;
	}

	/**
	 * Runs on a new thread: the file must exist and end in .ttf, .TTF or .otf in any case before
	 * FontFaceHelper.addFont is tried with the task name. A null task or a failed check shows the
	 * failure toast; on success, the UI thread turns every price -5 into -1 and pushes fontList
	 * back through setFontList. Any exception, such as a null file path, is only logged.
	 */
	public void checkDownloadedFont(final DownloadData downTask) {
		new Thread() {
			@Override
			public void run() {
				try {
					boolean isValid = false;
					if (downTask != null
							&& new File(downTask.getFilePath()).exists()
							&& (downTask.getFilePath().endsWith(".ttf")
									|| downTask.getFilePath().endsWith(".TTF") || downTask
									.getFilePath().toLowerCase()
									.endsWith(".otf"))) {
						isValid = FontFaceHelper.addFont(downTask
								.getName());
					}

					String msg = ApplicationInit.appContext
							.getString(R.string.download_fail);
					if (isValid) {
						msg = ApplicationInit.appContext
								.getString(
										R.string.hite_download_typeface,
										LocaleManager
												.convertIfNeeded(downTask
														.getName()));
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (fontList != null) {

									for (int i = 0; i < fontList.size(); i++) {
										if (fontList.get(i).price == -5) {
											fontList.get(i).price = -1;
										}
									}
									setFontList(fontList);
								}
							}
						});

					}
					ToastUtil.showText(msg);
				} catch (Exception ex) {
					LogUtil.d(ex);
				}

			}
		}.start();
	}

	public boolean isLegacySdk() {
		// True for API levels up to and including GINGERBREAD_MR1 (10).
		return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	public void reloadFonts() {
		fetchFonts();
	}

	public void fetchFonts() {
		if (fontAdapter != null) {
			// Does nothing until an adapter exists; it merges the cached response as onPulled
			// does, then swaps the list inside the existing adapter instead of creating a new one.
			String url = new NetWriter().url(20008);
			ProtocolData.GetFontInfoResponse response = dataLoader
					.loadFromCache(RefreshType.ACT, 20008,
							url, ProtocolData.GetFontInfoResponse.class);
			if (response != null) {

				response.fonts = mergeFonts(response.fonts);
				if (defaultFont != null) {
					response.fonts.add(0, defaultFont);
					if (wifiImportFont != null) {

						response.fonts.add(response.fonts.size(),
								wifiImportFont);
					}
				}
				fontAdapter.setFonts(response.fonts);
				fontAdapter.notifyDataSetChanged();
				fontGrid.invalidate();

			}
		}
	}

	private ArrayList<ProtocolData.FontInfo> getSystemFonts() {
		return FontFaceHelper.getLocalFonts();
	}

	/**
	 * Returns early if initView has not found the grid yet; for a custom font style, the last cell
	 * is selected, which is the Wi-Fi entry when one was appended.
	 */
	private void refreshGrid() {
		if (fontGrid == null) {
			return;
		}
		fontGrid.setAdapter(fontAdapter);
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
			// 选中列表最后一项
			if (AppUtil.isCustomFont(AppSettings.getInstance().getFontStyle())) {
				fontGrid.setSelection(fontAdapter.getCount() - 1);
			}
		}
	}

	/**
	 * fontGrid is not checked here, so this relies on an adapter existing only after initView has
	 * run.
	 */
	public void notifyAdapterChanged() {
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
		}
	}

	/**
	 * fontList is updated only when an adapter exists; otherwise the call changes nothing.
	 */
	public void setFontList(ArrayList<ProtocolData.FontInfo> fonts) {
		if (fontAdapter != null) {
			fontAdapter.setFonts(fonts);
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
			this.fontList = fonts;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1110 reloads the fonts; the result code and data are ignored.
		switch (requestCode) {
		case 1110:
			reloadFonts();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView finds views, and initDefaultFonts must run before
		// loadFonts, because the pull callback reads defaultFont and wifiImportFont.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_font_type);
		serviceConnector = new ServiceConnector(this,
				DownloadManagerService.class);
		final DownloadServiceCallback download = new DownloadServiceCallback() {
			@Override
			public void onConnected() {
				super.onConnected();
				try {
					// downloadService stays null until the connection completes, so earlier
					// onResume calls skip registering the callback.
					downloadService = (getService());
					downloadService.setDownloadCallback(downloadCallback);
				} catch (RemoteException ex) {
					LogUtil.d(ex);
				}

			}
		};
		serviceConnector.bind(download);
		dataLoader = new DataRequestManager();
		initView();
		initDefaultFonts();
		loadFonts();
	}

	@Override
	protected void onDestroy() {
		// downloadService is cleared before unbinding, so later pause or resume calls do not touch
		// the service.
		downloadService = null;
		serviceConnector.unbind();
		super.onDestroy();
		if (dataLoader != null) {
			dataLoader.destroy();
			dataLoader = null;
		}
		if (fontAdapter != null) {
			try {
				fontAdapter.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void initDefaultFonts() {

		// The system entry gets price -3, fontId 0 and fontImg "first"; the Wi-Fi entry, when
		// enabled, gets price -2 and only a name.
		defaultFont = new ProtocolData().new FontInfo();
		defaultFont.fontId = 0;
		defaultFont.fontImg = "first";
		defaultFont.fontName = getResources().getString(
				R.string.font_system_select);
		defaultFont.hasBuy = true;
		defaultFont.price = -3;
		defaultFont.downloadUrl = "";
		if (getResources().getBoolean(R.bool.show_wifi_import)) {
			wifiImportFont = new ProtocolData().new FontInfo();
			wifiImportFont.price = -2;
			wifiImportFont.fontName = getResources().getString(
					R.string.font_wifi_send);

		}
	}

	private void loadFonts() {
		// The result arrives in pullCallback, which builds the adapter; nothing is loaded if the
		// data loader was already destroyed.
		if (dataLoader != null) {
			String url = MetaDetailHelper.getUrl(20008,
					null);
			dataLoader.loadAsyncWithCache(RefreshType.ACT,
					20008, url,
					ProtocolData.GetFontInfoResponse.class, null, null, pullCallback, true);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity; the method returns false for every key.
			finish();
			break;
		}
		return false;
	}

	private void initView() {
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.font_style_new));
		fontGrid = (GridView) findViewById(R.id.scheme_font);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadService != null) {
			try {
				// Detaching on pause stops progress reports from touching views while the activity
				// is not in front.
				downloadService.setDownloadCallback(null);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (downloadService != null) {
			try {
				downloadService.setDownloadCallback(downloadCallback);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}

		}
		// FontFaceHelper is reloaded on every resume, after the callback is reattached.
		FontFaceHelper.reload();
	}

	public void saveFontStyle(String font, boolean isDIY) {
		// 保存到单独配置
		SharedPreferences preferences = getSharedPreferences("font",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The same font is stored for both the day and the night key, and commit writes it
		// synchronously.
		editor.putString("fontStyleDayMode", font);// 日间模式设置
		editor.putString("fontStyleNightMode", font);// 夜间模式设置
		editor.commit();

		AppSettings.getInstance().setCustomFont(isDIY);
		// The reader's page loader reads the font from the reading settings.
		AppSettings.getInstance().setFontName(font);
		// RESULT_OK lets the calling screen know that a font was saved.
		setResult(Activity.RESULT_OK);
	}

	private ArrayList<ProtocolData.FontInfo> mergeFonts(
			ArrayList<ProtocolData.FontInfo> fonts) {
		// A server font whose name equals a device font's name, either directly or after
		// CipherHelper decryption of both names, is marked bought with price -1. Matched device
		// fonts are dropped, and the remaining ones are marked local with price -1. For example,
		// device fonts A and B with server fonts B and C give A, B, C, where B is the server
		// entry. A null server list returns an empty list, without device fonts.
		ArrayList<ProtocolData.FontInfo> arrSysFont = getSystemFonts();
		ArrayList<ProtocolData.FontInfo> duplicateFont = new ArrayList<ProtocolData.FontInfo>();
		ArrayList<ProtocolData.FontInfo> picList = new ArrayList<ProtocolData.FontInfo>();
		if (fonts == null) {
			return picList;
		}
		for (int i = 0; i < fonts.size(); i++) {
			for (int j = 0; j < arrSysFont.size(); j++) {
				if (arrSysFont.get(j).fontName.equals(fonts.get(i).fontName)
						||CipherHelper.getInstance().decrypt(arrSysFont.get(j).fontName)
						.equals(CipherHelper.getInstance().decrypt(fonts.get(i).fontName))) {
					duplicateFont.add(arrSysFont.get(j));
					fonts.get(i).hasBuy = true;
					fonts.get(i).price = -1;
				}
			}
		}
		// removeAll drops every copy of a matched device font, even one that matched several
		// server fonts.
		arrSysFont.removeAll(duplicateFont);
		if (arrSysFont.size() > 0) {
			for (int i = 0; i < arrSysFont.size(); i++) {
				arrSysFont.get(i).hasBuy = true;
				arrSysFont.get(i).fontImg = "local";
				arrSysFont.get(i).price = -1;
			}
		}
		picList.addAll(arrSysFont);
		picList.addAll(fonts);
		return picList;
	}

}
