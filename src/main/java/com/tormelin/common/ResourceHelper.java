package com.tormelin.common;

import android.content.Context;

import com.tormelin.changdulib.constant.AppConstants;

/** Theme variants of resources. */
public class ResourceHelper {
    /** In night mode the resource name + "_night" when it exists; otherwise defaultId. */
    public static int getThemeResource(String type, String name, int defaultId, boolean night) {
        if (!night) {
            return defaultId;
        }
        Context context = AppConstants.getContext();
        int id = context.getResources().getIdentifier(name + "_night", type, context.getPackageName());
        return id != 0 ? id : defaultId;
    }
}
