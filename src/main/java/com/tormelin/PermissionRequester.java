/*
 * Declares a single operation that starts a permission request and reports its outcome to a
 * PermissionCallback.
 */
package com.tormelin;

/**
 * 权限请求发起者
 */
public interface PermissionRequester {
    void requestPermission(String[] permissions, PermissionCallback callback);
}
