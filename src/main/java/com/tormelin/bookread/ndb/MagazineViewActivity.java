/*
 * Abstract reader screen for paged content. onCreate caps the bitmap pool at 3, creates the page
 * mode and effect settings, sets the status-bar button images, builds the toolbar controller and
 * navigation panel, and points four toolbar buttons at one click listener. Subclasses supply
 * refresh, key handling, state saving, the layer view, view updates and the first-chapter and
 * first-page checks. onPause calls saveState unless keepRunning is set. Zoom controls are built
 * lazily, and each show reschedules their auto-hide on uiHandler. While the menu bar is hidden,
 * onResume applies or clears the fullscreen flags according to the settings.
 */
package com.tormelin.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.tormelin.R;
import com.tormelin.ReaderActivity;
import com.tormelin.bookread.ndb.config.ReadEffectSetting;
import com.tormelin.bookread.ndb.view.BaseLayerView;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.common.NavigationPanel;
import com.tormelin.common.NavigationScrollListener;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.ToolbarController;
import com.tormelin.common.ToolbarListener;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.skin.MenuBarSkin;
import com.tormelin.util.skin.SkinManager;

public abstract class MagazineViewActivity extends ReaderActivity {
	
	public int currentPage = 0;

	public PageMode pageMode;

	/**
	 * When true, onPause skips saveState.
	 */
	public boolean keepRunning = false;

	protected ReadEffectSetting adapter;
	protected Runnable hideZoomTask;
	protected View bottomBar;
	protected View menuBar;
	protected Animation showAnimation;
	protected Animation hideAnimation;

	protected ZoomControls zoomControls;

	private ToolbarController toolbarController;

	private NavigationPanel navigationPanel;
	
	protected View.OnClickListener toolbarClickListener = new MagazineToolbarClickListener(this);

	protected View.OnClickListener navClickListener = new MagazineNavClickListener(this);

	Handler uiHandler =new MagazineUiHandler(this);

	protected NavigationScrollListener pageScrollListener = new MagazineScrollListener(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// At most three bitmaps are kept in the shared pool while this reader is open.
		BitmapPool.getInstance().setMaxSize(3);
		pageMode = new PageMode(1);
		adapter= new ReadEffectSetting(this);
		settingContent = SettingManager.getInstance();
		bottomBar = findViewById(R.id.bottom_bar);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);

		menuBar = findViewById(R.id.menu_bar);
		ImageView statusbarBackView = (ImageView)findViewById(R.id.status_bar_back_view);
		Drawable drawable = statusbarBackView.getDrawable();
		statusbarBackView.setImageResource(R.drawable.close_img_drawable);
		if(drawable!= null) {
			SkinManager.getInstance().applyDrawableSkin(drawable, false);
		}

		ImageButton readButton = (ImageButton)findViewById(R.id.status_bar_read_btn);
		readButton.setImageResource(R.drawable.ab_icon_read_selected_drawable);
		readButton.setBackgroundResource(R.drawable.alert_background_gray_tile_drawable);

		ImageButton listenButton = (ImageButton)findViewById(R.id.status_bar_listen_btn);
		listenButton.setImageResource(R.drawable.ab_icon_listen_mode_2_drawable);
		listenButton.setBackgroundResource(R.drawable.alert_background_gray_tile_drawable);

		// A failure while building the toolbar or navigation panel is only logged, leaving either
		// field possibly null; every later use checks for null.
		try {
			toolbarController = ToolbarController.create(this);
			toolbarController.setToolbarListener(toolbarListener);
			toolbarController.setToolbarViews(new View[]{menuBar});

			navigationPanel = NavigationPanel.create(MagazineViewActivity.this, (ViewGroup) findViewById(R.id.drag_layout));
			navigationPanel.setEnabled(true);
			navigationPanel.setOnScrollListener(
					pageScrollListener);
		} catch (Throwable e) {
			ErrorLogger.logException(e);
		}

		findViewById(R.id.back_button).setOnClickListener(
				toolbarClickListener);
		findViewById(R.id.more_settings_button).setOnClickListener(
				toolbarClickListener);
		findViewById(R.id.catalog_button).setOnClickListener(
				toolbarClickListener);
		findViewById(R.id.page_navigation_button).setOnClickListener(
				toolbarClickListener);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// State is saved on every pause unless a subclass set keepRunning.
		if (!keepRunning) {
			saveState();
		}
		
		if (navigationPanel != null) {
			navigationPanel.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (navigationPanel != null) {
			navigationPanel.destroy();
		}
	}

	/**
	 * Public entry point that delegates to the subclass's onRefresh.
	 */
	public final void refresh()
	{
		onRefresh();
	}


	protected abstract void onRefresh();

	protected abstract boolean handleKeyEvent(int keyCode);

	protected abstract void saveState();
	
	protected abstract BaseLayerView getLayerView();


    @Override
	protected void onResume() {
		super.onResume();
		
		// Window flags are changed only while the menu bar is absent or not visible, so an open
		// menu keeps its current layout.
		if (menuBar == null || menuBar.getVisibility() != View.VISIBLE){
			// Fullscreen adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; otherwise both are
			// cleared.
			if (settingContent.isFullScreen()) {
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attrs);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}else{
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
	}
    
    @Override
	public void onSkinChanged(boolean flag) {
		
		SkinManager.getInstance().applyStyleSkin(MenuBarSkin.class, menuBar, false);
		super.onSkinChanged(flag);
	}
	
	/**
	 * Both update methods pass the current fullscreen setting and do nothing if the controller
	 * failed to build.
	 */
	protected void updateToolbar(){
		if(toolbarController != null){
			toolbarController.update(settingContent.isFullScreen());
		}
	}

	protected void updateToolbarAnimated() {
		if(toolbarController != null){
			toolbarController.updateAnimated(true, settingContent.isFullScreen());
		}
	}
	
	// Restarts this activity, passing on whether the whole-screen mode is active
	protected final void restartActivity() {
		// Finishes first, then starts a copy of the current intent aimed at the runtime subclass.
		// is_whole_mode is 1 for whole-screen mode and 0 otherwise.
		finish();
		Intent intent = new Intent(getIntent());
		intent.setClass(getBaseContext(), getClass());
		intent.putExtra("is_whole_mode", pageMode.isWholeScreen()?1:0);
		startActivity(intent);
	}

	protected abstract void updateView();

	protected abstract boolean isAtFirstChapter();
	protected abstract boolean isAtFirstPage();

	protected final boolean tryShowLimitTip()
	{
		// Shows the limit tip only when both checks pass. The first page of the first chapter
		// gives a toast, deactivates the second button and returns true; page 3 of the first
		// chapter returns false with no effect.
		boolean gFirst = isAtFirstChapter();
		if (gFirst && isAtFirstPage()) {
			ToastHelper.showRes(R.string.ndb_alreadyfirst, 17, 0);
			setSecondButtonInactive();
			return true;
		}

		return false;
	}

	public final void setSecondButtonActive() {
		((ImageButton) findViewById(R.id.status_bar_listen_btn))
				.setImageResource(R.drawable.ab_icon_listen_mode_1_drawable);
		SkinManager.getInstance().applyImageButtonSkin(findViewById(R.id.status_bar_listen_btn), false);
	}


	protected final void setSecondButtonInactive() {
		ImageButton secondButton = (ImageButton) findViewById(R.id.status_bar_listen_btn);
		secondButton.setImageResource(R.drawable.ab_icon_listen_mode_2_drawable);
		SkinManager.getInstance().applyImageButtonSkin(secondButton, false);
	}

	/**
	 * Returns true only when the panel existed and was actually hidden.
	 */
	public final boolean hideNavigationPanel() {
		if (navigationPanel != null && navigationPanel.isShowing()) {
			navigationPanel.hide();
			return true;
		}

		return false;
	}

	/**
	 * Returns true only when the panel existed and was actually shown.
	 */
	protected final boolean showNavigationPanel() {
		if (navigationPanel != null && !navigationPanel.isShowing()) {
			navigationPanel.show();
			return true;
		}

		return false;
	}
	

	
	/**
	 * Created once and reused afterwards; it starts GONE, and the hide task is created along with
	 * it.
	 */
	protected final View getZoomControls() {
		if (zoomControls != null) {
			return zoomControls;
		}

		zoomControls = new ZoomControls(this);
		zoomControls.setVisibility(View.GONE);
		zoomControls.setZoomSpeed(0);
		hideZoomTask = new ZoomHideTask(this);

		zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));

		return zoomControls;
	}

	protected final void showZoomControls() {
		if (zoomControls != null) {
			// show() is called only from GONE, but every call reschedules the hide, so repeated
			// use keeps the controls visible.
			if (zoomControls.getVisibility() == View.GONE) {
				zoomControls.show();
				zoomControls.requestFocus();
			}
			scheduleZoomHide();
		}
	}


	// Hides the zoom controls five seconds after the last use
	private void scheduleZoomHide() {
		// Removing the pending task first leaves only one hide queued, which runs 5000 ms after
		// the latest call.
		uiHandler.removeCallbacks(hideZoomTask);
		uiHandler.postDelayed(hideZoomTask, 5000L);
	}

	/**
	 * Field initialisers run at construction, before onCreate, so this listener is already set
	 * when onCreate hands it to the toolbar controller.
	 */
	private ToolbarListener toolbarListener = new MagazineToolbarListener(this);

}
