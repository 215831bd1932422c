/*
 * Handles runtime permission requests for one activity. Below API 23, or when every permission is
 * already held, requestPermissions reports a grant at once. Otherwise it asks the activity with
 * REQUEST_CODE and stores the callback. The activity must forward its result to
 * onRequestPermissionsResult.
 */
package com.tormelin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class PermissionHelper {

	public static final int REQUEST_CODE = 653;
	private PermissionCallback callback;
	private Activity activity;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false for an empty array, as happens when a request is cancelled. It stops at the
	 * first result that is not granted, so {0, -1} gives false.
	 */
	public static boolean allGranted(int... grantResults) {
		boolean all_granted = grantResults.length == 0 ? false : true;
		for (int i : grantResults) {
			all_granted = i == PackageManager.PERMISSION_GRANTED;
			if (!all_granted)
				break;
		}
		return all_granted;
	}

	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for any other request code are ignored.
		if (requestCode == REQUEST_CODE) {
			// If request is cancelled, the result arrays are empty.
			if (allGranted(grantResults)) {
				{
					if (callback != null) {
						callback.onPermissionGranted(permissions);
					}
				}
			} else {
				if (callback != null) {
					callback.onPermissionDenied(permissions);
				}
			}
		}
	}

	public void requestPermissions(String[] permissions,PermissionCallback callback) {
		// 6.0以下默认有权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean all_granted = true;
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED) {
					all_granted = false;
					break;
				}
			}

			if (all_granted) {
				callback.onPermissionGranted(permissions);
				return;
			}
			
			// 否则就请求权限
			activity.requestPermissions(permissions, PermissionHelper.REQUEST_CODE);
			// Only one callback is kept; a second pending request replaces the earlier callback.
			this.callback = callback;
		} else {
			// 6.0以下默认有权限
			callback.onPermissionGranted(permissions);
		}
	}
}
