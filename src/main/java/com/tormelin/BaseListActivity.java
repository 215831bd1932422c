/*
 * Base list screen that, when the stored power mode is the save mode, binds ModeSetService,
 * registers a battery-change receiver and starts the power handler on resume, then undoes all
 * three on pause. The static leavingApp flag is shared by every instance and decides whether a
 * pause restores the system settings. startActivity, startActivityForResult, finish and the back
 * key set it, and every resume clears it. Between resume and pause the screen is also registered
 * as the skin listener, and onCreate initialises the toast and skin helpers.
 */
package com.tormelin;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.tormelin.changdulib.util.ActivityCleaner;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.common.ToastHelper;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.settingservice.ModeSetCallback;
import com.tormelin.setting.settingservice.ModeSetController;
import com.tormelin.setting.settingservice.ModeSetService;
import com.tormelin.util.skin.SkinChangeListener;
import com.tormelin.util.skin.SkinListenerRegistry;
import com.tormelin.util.skin.SkinUtil;

public class BaseListActivity  extends ListActivity implements SkinChangeListener{

	/**
	 * Fetched lazily on the first onResume and kept for later resumes.
	 */
	protected SettingManager settingContent;
	protected ModeSetController modeSetter=null;
	/**
	 * When true, finish and the back key leave leavingApp as it is, so the next pause restores
	 * system settings unless another screen was started.
	 */
	protected boolean skipPowerSaveOnExit = false;
	/**
	 * True from the bind in onResume until onPause; pause uses it to pair the unbind, unregister
	 * and restore with that bind.
	 */
	protected boolean serviceBound = false;
	/**
	 * When true, onResume returns before binding and before the skin-listener registration.
	 */
	protected boolean serviceStarted=false;
	protected int powerMode = 0;
	// Set before switching or closing screens so that onPause keeps the power-save state
	protected static boolean leavingApp = false;


	/**
	 * Registered for ACTION_BATTERY_CHANGED only in power-save mode, and unregistered in onPause
	 * only while serviceBound is true.
	 */
	private BroadcastReceiver batteryReceiver = new ListActivityBatteryReceiver(this);

	protected Handler powerHandler = new ListActivityPowerHandler(this);

	private ServiceConnection serviceConnection = new ListActivityServiceConnection(this);

	ModeSetCallback modeSetObserver = new ListActivityModeSetCallback(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastHelper.init();
		SkinUtil.init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (settingContent == null) {
			settingContent = SettingManager.getInstance();
		}
		// leavingApp is cleared on every resume, so a later pause without a new screen restores
		// system settings.
		leavingApp = false;
		// Power-save work runs only in the save mode; other modes go straight to skin
		// registration.
		if (settingContent.getPowerMode() == SavePower.POWER_MODE_SAVE) {
			if (serviceStarted) {
				return;
			}
			// Set before binding so that onPause knows to unbind and unregister the receiver.
			serviceBound = true;
			Intent intent = null;
			// When hosted inside a parent activity, the service intent is built against the parent
			// context.
			if (getParent() != null) {
				intent = new Intent(getParent(), ModeSetService.class);
			} else {
				intent = new Intent(BaseListActivity.this, ModeSetService.class);
			}
			powerHandler.sendEmptyMessage(SavePower.MSG_START);
			ErrorLogger.logDebug("startService");
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		SkinListenerRegistry.getInstance().register(this);
		ErrorLogger.logError("Register ChangeSkinListener success!");
	}

	@Override
	public void onSkinChanged(boolean flag) {

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinUtil.release(this);
		ActivityCleaner.clean(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		leavingApp = true;
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		leavingApp = true;
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding and unregistering are done only when onResume bound the service, because both
		// calls are made only in the save-mode branch.
		if(serviceBound){
			unbindService(serviceConnection);
			unregisterReceiver(batteryReceiver);
		}
		if(serviceBound){
			// System settings are restored only when the pause is not caused by opening another
			// screen, finishing or pressing back.
			if (!leavingApp) {
				if (getParent() == null) {
					SavePower.getInstance().restoreSystemSetting(BaseListActivity.this, true);
				} else {
					SavePower.getInstance().restoreSystemSetting(BaseListActivity.this, true);
				}
			}
			serviceBound = false;
		}
		SkinListenerRegistry.getInstance().unregister();
		ErrorLogger.logError("Unregister ChangeSkinListener success!");
	}
	
	@Override
	public void finish() {
		// Marks the exit so that onPause keeps the power-save state, unless the subclass asked to
		// skip that.
		if (!skipPowerSaveOnExit) {
			leavingApp = true;
		}
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!skipPowerSaveOnExit) {
				leavingApp = true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
