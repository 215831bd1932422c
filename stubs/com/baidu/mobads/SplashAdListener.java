// Stand-in for the Baidu Mobads SDK (not served by any registry): the called members only.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdFailed(String reason);

    void onAdClick();

    void onAdDismissed();
}
