// Stand-in for the pay server (a billing service not served here): a plain stand-in on the content server's
// port that hands the app its pay config and takes orders, all from stubs/stubserver/data/pay.json. No order is
// ever paid.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay server at {@code /paysdk.ashx}. GET (the dynamic-key request) answers the pay config as JSON: one region
 * whose version is the merchant id, holding one method group of the channels in pay.json with their products; it
 * needs no key and reads none. POST (an order) records an order from the request's PayMoney and ChannelType and
 * answers the redirect that the channel's agent reads. Orders stay unpaid: nothing here changes a balance, a VIP
 * plan or a chapter.
 */
public final class PayStub {
    static final String PATH = "/paysdk.ashx";

    private static JSONObject pay;
    private static final List<Map<String, String>> orders = new ArrayList<>();

    private PayStub() {
    }

    /** Serves the pay path on s from the pay data; forgets earlier orders. */
    static synchronized void start(HttpServer s, JSONObject data) {
        pay = data;
        orders.clear();
        s.createContext(PATH, PayStub::serve);
    }

    /** The orders received, oldest first: id, channel, amount, item, state (always unpaid). */
    public static synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    /** The pay channels (3 Alipay, 14 WeChat), as the content server lists them in 3707. */
    static synchronized List<JSONObject> channels() {
        return pay.getJSONArray("channels").toJavaList(JSONObject.class);
    }

    /** A channel as a ThirdPayInfo of 3707: code, icons, minimum money, pm id, no third-party url, its title. */
    static void payInfo(Wire w, JSONObject c) {
        w.i(c.getIntValue("code")).ss("", "").l(c.getLongValue("minMoney")).ss(c.getString("pmId"), "", c.getString("title"));
    }

    private static void serve(HttpExchange ex) throws IOException {
        String body;
        try {
            StubServer.Req q = new StubServer.Req(ex);
            synchronized (PayStub.class) {
                body = "POST".equals(ex.getRequestMethod()) ? order(q) : config(q);
            }
        } catch (RuntimeException e) {
            body = answer(false, "server error: " + e).toJSONString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The config that AppConfigHolder reads, for the session the request names. */
    private static String config(StubServer.Req q) {
        JSONArray methods = new JSONArray();
        for (JSONObject c : channels()) {
            JSONArray products = new JSONArray();
            for (JSONObject p : c.getJSONArray("products").toJavaList(JSONObject.class)) {
                JSONObject product = new JSONObject(new LinkedHashMap<>(p));
                product.put("channelType", c.getIntValue("code"));
                product.put("channelId", c.getString("pmId"));
                product.put("enabled", true);
                products.add(product);
            }
            JSONObject m = new JSONObject(new LinkedHashMap<>());
            m.put("code", String.valueOf(c.getIntValue("code")));
            m.put("title", c.getString("title"));
            m.put("minVersion", c.getIntValue("code"));
            m.put("maxVersion", c.getIntValue("code"));
            m.put("icon", c.getString("icon"));
            m.put("products", products);
            methods.add(m);
        }
        JSONObject group = new JSONObject();
        group.put("methods", methods);
        JSONObject region = new JSONObject(new LinkedHashMap<>());
        region.put("version", pay.getLongValue("merchantId"));
        region.put("region", pay.getString("region"));
        region.put("groups", new JSONArray(List.of(group)));
        JSONObject config = new JSONObject(new LinkedHashMap<>());
        config.put("sessionId", q.str("SessionID"));
        config.put("timeout", pay.getIntValue("orderTimeout"));
        config.put("regions", new JSONArray(List.of(region)));
        return config.toJSONString();
    }

    /** Records an order of PayMoney on channel ChannelType; answers the channel's redirect, or why there is none. */
    private static String order(StubServer.Req q) {
        JSONObject channel = null;
        for (JSONObject c : channels()) {
            if (c.getIntValue("code") == q.num("ChannelType", -1)) {
                channel = c;
            }
        }
        if (channel == null) {
            return answer(false, "unknown pay channel").toJSONString();
        }
        double amount;
        try {
            amount = Double.parseDouble(q.str("PayMoney"));
        } catch (NumberFormatException e) {
            return answer(false, "no amount").toJSONString();
        }
        if (amount <= 0) {
            return answer(false, "no amount").toJSONString();
        }
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", String.format("P%06d", orders.size() + 1));
        o.put("channel", String.valueOf(channel.getIntValue("code")));
        o.put("amount", q.str("PayMoney"));
        o.put("item", q.str("ItemId"));
        o.put("state", "unpaid");
        orders.add(o);
        JSONObject a = answer(true, "");
        a.put("payUrl", "out_trade_no=" + o.get("id") + "&total_amount=" + o.get("amount") + "&subject="
                + URLEncoder.encode(q.str("MerchandiseName"), StandardCharsets.UTF_8) + "&pm_id=" + channel.getString("pmId"));
        return a.toJSONString();
    }

    private static JSONObject answer(boolean success, String message) {
        JSONObject a = new JSONObject(new LinkedHashMap<>());
        a.put("success", success);
        a.put("message", message);
        return a;
    }
}
