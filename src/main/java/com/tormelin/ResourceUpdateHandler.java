package com.tormelin;

import com.tormelin.frame.ResourceChangeNotifier;
import com.tormelin.resource.dynamic.DynamicResourceManager;

/**
 * After a language pack update: the app's resources are rebuilt and the open screens told.
 */
public class ResourceUpdateHandler {

    public static void onUpdated() {
        DynamicResourceManager.refresh();
        ResourceChangeNotifier.notifyResourceChange();
    }
}
