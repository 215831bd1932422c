package com.tormelin.frameutil;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

/** Converts between bundles of simple values and JSON objects. */
public class JsonBundleUtil {
    /** The bundle's values as a JSON object text; null gives "{}". */
    public static String fromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                json.put(key, bundle.get(key));
            }
        }
        return json.toJSONString();
    }

    /** A bundle of the JSON object's values as strings; null when the text is not a JSON object. */
    public static Bundle toBundle(String json) {
        try {
            JSONObject object = JSONObject.parseObject(json);
            Bundle bundle = new Bundle();
            for (String key : object.keySet()) {
                bundle.putString(key, object.getString(key));
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }
}
