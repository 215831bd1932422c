/*
 * Supplies a channel string; getChannel ignores its context and always returns an empty string.
 */
package com.tormelin;

import android.content.Context;

public class ChannelHelper {

    public static String getChannel(Context context){
        return "";
    }

}
