package com.tormelin.setting.color;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Messages of the font list: 1000 and 1600 ask the server for the list, 1100 empties it, 1300
 * shows the waiting dialog, 1500 shows the list as loading and 1800 as loaded.
 */
class TypefaceHandler extends Handler {

    private final TypefaceActivity activity;

    TypefaceHandler(TypefaceActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
            case 1600:
                TypefaceCache.requestList(null, activity.pageSize, new TypefaceListCallback(activity));
                break;
            case 1100:
                TypefaceCache.clear();
                activity.entities = new ArrayList<>();
                activity.adapter.setEntities(activity.entities);
                break;
            case 1300:
                activity.showWaiting(0);
                break;
            case 1500:
                activity.adapter.notifyDataSetChanged();
                break;
            case 1800:
                activity.hideWaiting();
                activity.adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
