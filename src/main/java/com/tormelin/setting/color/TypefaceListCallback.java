/*
 * Listener for the font list request. Each outcome posts its work to the UI thread because it
 * changes the adapter and the activity's fields. A result is stored in TypefaceCache, then its
 * first pageSize entities go to the adapter. Success and failure both end in finish, which marks
 * the activity and adapter loaded and refreshes the state.
 */
package com.tormelin.setting.color;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.netprotocol.ProtocolData;

/** Puts the font list from the server into the cache and shows its first page in the font list. */
class TypefaceListCallback implements DataListener<ProtocolData.GetFontInfoResponse> {

    private final TypefaceActivity activity;

    TypefaceListCallback(TypefaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int type, final ProtocolData.GetFontInfoResponse result, LoadOptions options) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TypefaceCache.put(result);
                // reload is false, so this reads the list just put rather than the response cache.
                activity.entities = TypefaceCache.getEntities(activity.pageSize, false);
                activity.adapter.setEntities(activity.entities);
                finish();
            }
        });
    }

    private void finish() {
        activity.setLoaded(true);
        // Marking the adapter loaded even after an error gives the more row its click listener
        // back, so the user can ask again.
        activity.adapter.setLoaded(true);
        activity.refreshState();
    }

    @Override
    public void onError(int type, int resultId, LoadOptions options) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onException(int type, int resultId, LoadOptions options, Throwable e) {
        onError(type, resultId, options);
    }
}
