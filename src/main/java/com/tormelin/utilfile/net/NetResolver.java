/*
 * Resolves a url's host to all its addresses, comma-joined, then pings it three times through
 * FileNetUtil.ping. It picks the rtt summary line and the loss figure out of ping's text.
 */
package com.tormelin.utilfile.net;

import android.net.Uri;

import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a url's host and pings it.
 */
public class NetResolver {
    /**
     * From "33.3% packet loss" this keeps "33.3%". A field that ping did not print comes back
     * empty.
     */
    private static final Pattern LOSS = Pattern.compile("([\\d.]+%) packet loss");
    private static final Pattern RTT = Pattern.compile("(r(ou)?tt [^\\n]*)");

    /** {the host's addresses, the round-trip summary, the packet loss}. */
    public String[] resolve(String url) throws Exception {
        String host = Uri.parse(url).getHost();
        StringBuilder ips = new StringBuilder();
        for (InetAddress a : InetAddress.getAllByName(host)) {
            ips.append(ips.length() > 0 ? "," : "").append(a.getHostAddress());
        }
        String out = FileNetUtil.ping("-c", "3", "-W", "2", host);
        Matcher rtt = RTT.matcher(out);
        Matcher loss = LOSS.matcher(out);
        return new String[]{ips.toString(), rtt.find() ? rtt.group(1) : "", loss.find() ? loss.group(1) : ""};
    }
}
