/*
 * Base tab screen that, in the stored power-save mode, binds ModeSetService through the parent
 * context when one exists, registers a battery-change receiver and starts the power handler on
 * resume. onPause restores system settings unless leavingApp is set, then unbinds through the same
 * context and unregisters the receiver. serviceBound is static and public, so one binding is
 * shared by every instance. leavingApp is cleared on each resume and set only by the back key.
 */
package com.tormelin;

import android.app.TabActivity;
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

public class BaseTabActivity extends TabActivity implements SkinChangeListener {
	protected SettingManager settingContent;
	protected ModeSetController modeSetter=null;
	
	protected boolean skipPowerSaveOnExit = false;
	/**
	 * Static, so a binding made by any tab screen stops other instances from binding again until a
	 * pause clears it.
	 */
	public static boolean serviceBound = false;
	protected boolean serviceStarted=false;
	protected int powerMode = 0;
	// Set when the back key is pressed so that onPause keeps the power-save state
	protected static boolean leavingApp = false;
	
	protected Handler powerHandler = new TabActivityPowerHandler(this);

	private BroadcastReceiver batteryReceiver = new TabActivityBatteryReceiver(this);

	protected ServiceConnection serviceConnection = new TabActivityServiceConnection(this);

	ModeSetCallback modeSetObserver = new TabActivityModeSetCallback(this);
		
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

		// Cleared on every resume, so a later pause that is not caused by the back key restores
		// system settings.
		leavingApp = false;
		// While serviceStarted is true, resume skips both the power-save setup and the skin
		// registration.
		if (!serviceStarted) {
			if (settingContent.getPowerMode() == SavePower.POWER_MODE_SAVE) {
				// Binds only when no instance holds the shared binding, because the flag is
				// static.
				if(!serviceBound) {
					serviceBound = true;
					Intent intent = null;
					// The intent and the bind both use the parent when the screen is hosted, so
					// onPause must unbind through the parent as well.
					if (getParent() != null) {
						intent = new Intent(getParent(), ModeSetService.class);
					} else {
						intent = new Intent(BaseTabActivity.this, ModeSetService.class);
					}
					(getParent() != null ? getParent() : BaseTabActivity.this).bindService(intent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				}
				// The receiver and the MSG_START message are issued on every save-mode resume,
				// even when the bind was skipped because the flag was already set.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				BaseTabActivity.this.registerReceiver(batteryReceiver, intentFilter);
				powerHandler.sendEmptyMessage(SavePower.MSG_START);
				ErrorLogger.logDebug("BTA,onResume:startService");
			}
		
			SkinListenerRegistry.getInstance().register(this);
		}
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
	protected void onPause() {
		super.onPause();
		// System settings are restored before unbinding, using the parent context when the screen
		// is hosted.
		if(serviceBound){
			if (!leavingApp) {
				if (getParent() == null) {
					SavePower.getInstance().restoreSystemSetting(BaseTabActivity.this, true);
				} else {
					SavePower.getInstance().restoreSystemSetting(getParent(), true);
				}
			}
			
		}
		if(serviceBound){
			// The flag is cleared first, then the service is unbound through the same context that
			// bound it.
			serviceBound = false;
			
			if (getParent() != null) {
				getParent().unbindService(serviceConnection);
			} else {
				unbindService(serviceConnection);
			}
			unregisterReceiver(batteryReceiver);
		}
		SkinListenerRegistry.getInstance().unregister();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the list base, this does not check skipPowerSaveOnExit.
			leavingApp = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
