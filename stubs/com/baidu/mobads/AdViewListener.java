// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    /** Ad shown. */
    void c(JSONObject info);

    /** Ad clicked. */
    void e(JSONObject info);

    /** Ad closed. */
    void f(JSONObject info);
}
