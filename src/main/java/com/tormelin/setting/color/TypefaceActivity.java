/*
 * Lists downloadable typefaces in a pull-to-refresh list backed by TypefaceCache, and lets the
 * user pick, buy or download one. Entries come from the cache first, and handler message 1000 is
 * posted when fewer than a page are cached. The download service is bound on resume and unbound on
 * pause. Picking a font other than the current one starts a payment task that saves into the app's
 * sdcard directory; onPaymentResult then either requests the list again or stores the font name,
 * and may finish with RESULT_OK. Listeners, the handler and callbacks are separate classes built
 * with this activity that reach its package-private fields directly.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormelin.ContentType;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.common.DownloadServiceBinder;
import com.tormelin.database.DbManager;
import com.tormelin.download.DownloadCallback;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadStateListener;
import com.tormelin.download.DownloadTask;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentTask;
import com.tormelin.setting.SettingManager;
import com.tormelin.shakeshare.PullToRefreshListView;
import com.tormelin.shakeshare.RefreshListener;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.File;
import java.util.ArrayList;

public class TypefaceActivity extends BaseActivity
{

	ArrayList<TypefaceEntity> entities;
	TypefaceAdapter adapter;
	String fontDir;
	private DownloadStateListener downloadManager;
	PullToRefreshListView refreshList;
	ListView listView;
	private boolean bound;
	ArrayList<DownloadData> downloads;
	boolean loaded;
	/**
	 * Set to 10 in onCreate and used both for the cache request and for the adapter.
	 */
	int pageSize;
	int loadState;
	int retryCount;
	long lastRefreshTime;
	boolean refreshing = false;
	boolean finishAtOnce;
	/**
	 * -1 while no price is held. purchase sets it, and a reload result in onPaymentResult sets it
	 * back to -1.
	 */
	int selectedPrice = -1;
	PaymentTask paymentTask;
	int pendingRequest;
	DownloadTask downloadTask = null;

	static void resetLoaded(TypefaceActivity activity, boolean value)
	{
		activity.loaded = false;
	}

	static void resetPendingRequest(TypefaceActivity activity, int value)
	{
		activity.pendingRequest = 0;
	}

	@Override
	public ContentType getActivityType()
	{
		return ContentType.typeface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.typefaces_activity);
		// The trailing separator lets file names be appended directly to the path.
		this.fontDir = this.getString(R.string.sdcard_app_dir) + File.separator;
		this.pageSize = 0;
		this.pageSize += 10;
		this.loaded = false;
		this.entities = TypefaceCache.getEntities(this.pageSize, false);
		// Defaults to true when the extra is absent, so applying a font closes the screen unless
		// the caller passes false.
		this.finishAtOnce = this.getIntent().getBooleanExtra("need_finish_at_once", true);
		this.adapter = new TypefaceAdapter(this);
		this.adapter.setPageSize(this.pageSize);
		this.adapter.setEntities(this.entities);
		this.adapter.setOnItemButtonClickListener(this.adapterClickListener);
		this.adapter.setOnMoreClickListener(this.moreClickListener);
		this.adapter.setShowWifiButton(this.getIntent().getBooleanExtra("need_show_wifibtn", true));
		((TextView) this.findViewById(R.id.title_text)).setText(R.string.typeface_list_title);
		this.findViewById(R.id.left_button).setOnClickListener(this.cancelClickListener);
		this.findViewById(R.id.left_button).setBackgroundResource(R.drawable.local_button_selector);

		this.refreshList = (PullToRefreshListView) this.findViewById(R.id.refresh_list);
		this.refreshList.setBackgroundColor(this.getResources().getColor(R.color.list_background_color));
		this.refreshList.initialize();
		this.refreshList.setPullToRefreshEnabled(false);
		this.refreshList.setOnRefreshListener(this.scrollListener);
		this.listView = this.refreshList.getRefreshableView();
		this.listView.setCacheColorHint(this.getResources().getColor(R.color.list_background_color));
		this.listView.setSelector(this.getResources().getDrawable(R.color.list_background_color));
		this.listView.setDivider(this.getResources().getDrawable(R.color.list_background_color));
		this.listView.setDividerHeight(0);
		this.listView.setFadingEdgeLength(0);
		this.listView.setFooterDividersEnabled(true);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.listView.setOnScrollListener(this.listScrollListener);
		this.listView.setAdapter(this.adapter);
		// 缓存不足一页时加载列表
		if (this.entities == null || this.entities.size() < this.pageSize)
			this.handler.sendEmptyMessage(1000);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.downloadManager = new TypefaceDownloadStateListener(this);
		// bound records whether binding succeeded, so that onPause unbinds only in that case.
		this.bound = DownloadServiceBinder.getInstance().bindService(this.getApplicationContext(), DownloadManagerService.class, null,
				this.downloadManager, 1, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (this.bound)
		{
			// The last argument is true only when the database manager is not running.
			DownloadServiceBinder.getInstance().unbindService(this.getApplicationContext(), DownloadManagerService.class, this.downloadManager,
					DbManager.getInstance().isRunning() == false);
		}
	}

	@Override
	protected void onDestroy()
	{
		// The static cache is cleared together with this screen's own entity list.
		TypefaceCache.clear();
		if (this.entities != null)
			this.entities.removeAll(this.entities);
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode)
		{
		// For request 7040, a logged-in session clears the cache, calls getEntities(10, false) and
		// discards its result, records the request in pendingRequest and posts message 1000.
		// Otherwise only the waiting indicator is hidden.
		case 7040:
			if (SessionManager.isLoggedIn() == true)
			{
				TypefaceCache.clear();
				TypefaceCache.getEntities(10, false);
				this.pendingRequest = 7040;
				this.handler.sendEmptyMessage(1000);
			}
			else
				this.hideWaiting();
			break;
		}
	}

	@Override
	public void onSkinChanged(boolean changed)
	{
		super.onSkinChanged(changed);
	}

	public final void refreshState()
	{
		// Does nothing until both handler and adapter exist. Otherwise it posts 1500 while the
		// adapter is not loaded and 1800 once it is.
		if (this.handler != null && this.adapter != null)
			if (this.adapter.isLoaded() == false)
				this.handler.sendEmptyMessage(1500);
			else
				this.handler.sendEmptyMessage(1800);
	}

	static void reloadPage(TypefaceActivity activity)
	{
		// The adapter's loaded flag is cleared before messages 1100 and 1600 are posted, so the
		// handler sees the page as unloaded.
		activity.adapter.setLoaded(false);
		activity.handler.sendEmptyMessage(1100);
		activity.handler.sendEmptyMessage(1600);
	}

	public final void startDownload(DownloadData data)
	{
		// Each call starts its own new thread for the given data.
		TypefaceDownloadThread thread = new TypefaceDownloadThread(this, data);
		thread.start();
	}

	static void onTypefaceClick(TypefaceActivity activity, View view)
	{
		TypefaceEntity entity = (TypefaceEntity) view.getTag();
		// The radio button is looked up in the clicked view's parent, so the view must sit in an
		// item layout that contains typeface_radio, and its tag must be a TypefaceEntity.
		RadioButton button = (RadioButton) ((View) view.getParent()).findViewById(R.id.typeface_radio);
		button.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		// 已是当前字体则只勾选，否则购买或下载
		if (entity.getName().equals(SettingManager.getInstance().getFontName()))
		{
			button.setChecked(true);
		}
		else
		{
			button.setChecked(false);
			activity.purchase(entity);
		}
	}

	static void requestPurchase(TypefaceActivity activity, TypefaceEntity entity, boolean value)
	{
		activity.purchase(entity);
	}

	private void purchase(TypefaceEntity entity)
	{
		// The price is kept so that a payment result that applies the font can store it together
		// with the font name.
		this.selectedPrice = entity.getPrice();
		this.paymentTask = new TypefacePaymentTask(this, this, entity);
		this.paymentTask.setSavePath(this.fontDir);
		this.paymentTask.start();
	}

	/**
	 * When needReload is true, the held price is cleared and, if the cache lacks this font,
	 * message 1300 is posted and the list is requested again. When it is false, the font is
	 * applied with the held price, the list is refreshed, and the screen finishes if finishAtOnce
	 * is set.
	 */
	static void onPaymentResult(TypefaceActivity activity, PaymentEntity entity, boolean needReload)
	{
		activity.hideWaiting();
		if (needReload)
		{
			activity.selectedPrice = -1;
			if (!TypefaceCache.contains(entity.getName()))
			{
				// An exception from requesting the list is only printed; the waiting indicator has
				// already been hidden at this point.
				try
				{
					activity.handler.sendEmptyMessage(1300);
					TypefaceCache.requestList(null, activity.pageSize, new TypefaceListCallback(activity));
				}
				catch (Exception e)
				{
					ErrorLogger.printError(e);
				}
			}
		}
		else
		{
			SettingManager.getInstance().setFontName(entity.getName(), activity.selectedPrice);
			activity.adapter.notifyDataSetChanged();
			if (activity.finishAtOnce)
			{
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}

	/**
	 * These are field initializers, which run at construction before onCreate, so every listener,
	 * the handler and the callback exist when onCreate registers them, even though they are
	 * declared further down.
	 */
	private RefreshListener scrollListener = new TypefaceRefreshListener(this);

	private AbsListView.OnScrollListener listScrollListener = new TypefaceScrollListener(this);

	Handler handler = new TypefaceHandler(this);

	DownloadCallback downloadCallback = new TypefaceDownloadCallback(this);

	private AdapterView.OnItemClickListener itemClickListener = new TypefaceItemClickListener(this);

	View.OnClickListener adapterClickListener = new TypefaceAdapterClickListener(this);

	private View.OnClickListener itemActionListener = new TypefaceItemActionListener(this);

	private View.OnClickListener moreClickListener = new TypefaceMoreClickListener(this);

	private View.OnClickListener cancelClickListener = new TypefaceCancelClickListener(this);

	public final void setLoaded(boolean value)
	{
		this.loaded = true;
	}
}
