/*
 * Receives the outcome of a permission request, together with the requested permission names.
 */
package com.tormelin;

public interface PermissionCallback {

	void onPermissionGranted(String[] permissions);

	void onPermissionDenied(String[] permissions);
}
