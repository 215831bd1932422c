package com.tormelin.common;

import android.content.Context;

import com.tormelin.changdulib.constant.AppConstants;

/** Day and night variants of resources, named dn_day_&lt;name&gt; and dn_night_&lt;name&gt;. */
public class SkinResources {
    /** By day dayId; by night the resource dn_night_&lt;name&gt; of the type when it exists, else dayId. */
    public static int getResId(String type, String name, int dayId, boolean isDay) {
        if (isDay) {
            return dayId;
        }
        Context context = AppConstants.getContext();
        int id = context.getResources().getIdentifier("dn_night_" + name, type, context.getPackageName());
        return id != 0 ? id : dayId;
    }
}
