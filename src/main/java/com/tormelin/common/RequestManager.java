package com.tormelin.common;

import com.tormelin.common.data.DataRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data requests grouped by a tag, so a page can cancel its own requests. */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private final Map<String, List<DataRequestManager>> tagged = new HashMap<String, List<DataRequestManager>>();

    public static RequestManager getInstance() {
        return instance;
    }

    /** Cancels the requests grouped under the tag; a tag with none (or null) cancels nothing. */
    public synchronized void cancel(String tag) {
        List<DataRequestManager> list = tagged.remove(tag);
        if (list != null) {
            for (DataRequestManager m : new ArrayList<DataRequestManager>(list)) {
                m.cancel();
            }
        }
    }
}
