/*
 * Collects network facts for error reports and reads the start-up download config. Address and DNS
 * come from the platform interface and connectivity APIs, and getConnectInfo times one HTTP
 * request. traceRoute, like NetResolver, runs the system ping through the package-private ping
 * helper and picks fields out of its text output. The methods share no state besides the compiled
 * pattern, so they may be called in any order.
 */
package com.tormelin.utilfile.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;

import com.tormelin.ApplicationInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.storage.StorageUtils;

/**
 * Network facts for error reports (address, DNS, connect time, route) and the start-up resource
 * download named in download/resource.cfg.
 */
public class FileNetUtil {
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^ :]+)");

    /** {local IPv4 address, interface name}; empty strings when there is none. */
    public static String[] getLocalIpAndAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the platform lists them.
            // IPv6 addresses are passed over, and an exception gives the empty pair.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return new String[]{a.getHostAddress(), ni.getDisplayName()};
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{"", ""};
    }

    /** The DNS servers of the active network, comma separated. */
    public static String getDns() {
        StringBuilder sb = new StringBuilder();
        ConnectivityManager cm = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties lp = network == null ? null : cm.getLinkProperties(network);
        if (lp != null) {
            for (InetAddress a : lp.getDnsServers()) {
                // A comma goes only before the second and later servers. With no active network
                // the result is empty.
                sb.append(sb.length() > 0 ? "," : "").append(a.getHostAddress());
            }
        }
        return sb.toString();
    }

    /** {HTTP status (-1 when the connection fails), connect time in ms}. */
    public static int[] getConnectInfo(String url) {
        // A failed or timed-out request still reports how long it waited, next to status -1.
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                int code = c.getResponseCode();
                return new int[]{code, (int) (System.currentTimeMillis() - start)};
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return new int[]{-1, (int) (System.currentTimeMillis() - start)};
        }
    }

    /** The hops to the url's host, one per line, found by pings with a growing TTL. */
    public static String traceRoute(String url) throws Exception {
        String host = Uri.parse(url).getHost();
        StringBuilder sb = new StringBuilder();
        for (int ttl = 1; ttl <= 16; ttl++) {
            // Each round sends one packet with a 2 s wait and a TTL one higher than before, so hop
            // n answers with a TTL-exceeded message; at most 16 hops are tried.
            String out = ping("-c", "1", "-W", "2", "-t", String.valueOf(ttl), host);
            Matcher m = FROM.matcher(out);
            // A silent hop is written as "*", giving lines like "3 *". A reply line means the host
            // itself answered, which also ends the loop.
            String hop = m.find() ? m.group(1) : (out.contains(" bytes from ") ? host : "*");
            sb.append(ttl).append(' ').append(hop).append('\n');
            if (out.contains(" bytes from ")) {
                break;
            }
        }
        return sb.toString();
    }

    /** Output of the system ping with these arguments. */
    static String ping(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ping";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Error output is merged in so that messages such as an unknown host reach the caller's
        // matching too. Reading runs until ping exits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            for (String line; (line = r.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        } finally {
            r.close();
            p.destroy();
        }
        return sb.toString();
    }

    /** {url, save path} of the resource named in download/resource.cfg, or null. */
    public static String[] getDownloadInfo() {
        File cfg = new File(StorageUtils.resolveFullPath("download/resource.cfg"));
        if (!cfg.isFile()) {
            return null;
        }
        try {
            BufferedReader r = new BufferedReader(new FileReader(cfg));
            try {
                String url = r.readLine();
                String path = r.readLine();
                // Line one is the url and line two the save path, both trimmed. Fewer than two
                // lines, a missing file or a read error give null.
                return url == null || path == null ? null : new String[]{url.trim(), path.trim()};
            } finally {
                r.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
