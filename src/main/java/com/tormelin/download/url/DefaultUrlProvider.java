package com.tormelin.download.url;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.zone.style.ZoneConfigManager;

/**
 * Moves urls onto the host that the zone config names as override host, when it names one.
 */
public class DefaultUrlProvider implements UrlMapper {
    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(ZoneConfigManager.getOverrideHosts());
    }

    @Override
    public String map(String url) {
        String host = ZoneConfigManager.getOverrideHosts();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return uri.getHost() == null ? url : uri.buildUpon().encodedAuthority(host).build().toString();
    }
}
