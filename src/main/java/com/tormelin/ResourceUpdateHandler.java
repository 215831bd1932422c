package com.tormelin;

import com.tormelin.resource.dynamic.DynamicResourceManager;

/**
 * After a language pack check: the app's resources are rebuilt. Open screens are not recreated here (a check
 * finishes on every start, and a recreated guide would check again); a language change tells them itself.
 */
public class ResourceUpdateHandler {

    public static void onUpdated() {
        DynamicResourceManager.refresh();
    }
}
