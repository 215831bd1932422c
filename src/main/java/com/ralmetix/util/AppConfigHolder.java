/*
 * Parses the pay server's JSON config into a PayConfig and a list of regions, each holding method
 * groups, methods and products. It saves the raw text in private preferences so load can rebuild
 * both later. Lookups go from the region whose version matches a merchant id, to its first group,
 * to a method by minVersion, to the first product whose amount range fits. Parsing replaces both
 * objects together only when the whole text parses, so failed input leaves the previous config in
 * place.
 */
package com.ralmetix.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the pay config sent by the pay server (JSON), kept in preferences between runs.
 */
public class AppConfigHolder {
    private static final String PREFS = "ipay_config";
    private static final AppConfigHolder instance = new AppConfigHolder();

    private PayConfig config = new PayConfig();
    /**
     * Built as an inner instance of the same config; parse later swaps both fields together.
     */
    private PayConfig.ConfigList configList = config.new ConfigList();

    public static AppConfigHolder get() {
        return instance;
    }

    public static AppConfigHolder getInstance() {
        return instance;
    }

    public PayConfig getConfig() {
        return config;
    }

    public String getPrefix() {
        return config.sessionId;
    }

    private SharedPreferences prefs() {
        // Needs AppContextHolder to be set before any load or initWith.
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the config saved by the last initWith.
     */
    public synchronized void load() {
        // Until the first initWith nothing is saved, so the config stays at its defaults.
        String data = prefs().getString("config", null);
        if (data != null) {
            parse(data);
        }
    }

    /**
     * Re-reads the saved text; it does not ask the server again.
     */
    public void reload() {
        load();
    }

    /**
     * Takes the config answered by the server; false when it does not parse.
     */
    public synchronized boolean initWith(String data) {
        if (!parse(data)) {
            return false;
        }
        // Saved only after a successful parse, so the stored text parses again on load.
        prefs().edit().putString("config", data).apply();
        return true;
    }

    private boolean parse(String data) {
        try {
            JSONObject o = new JSONObject(data);
            PayConfig c = new PayConfig();
            c.sessionId = o.optString("sessionId", "");
            // The sign key is never read from the JSON; it carries over from the config in use.
            c.signKey = config.signKey;
            c.appKey = o.optString("appKey", "");
            // Absent numbers keep the new PayConfig's defaults.
            c.timeout = o.optInt("timeout", c.timeout);
            c.ratio = o.optDouble("ratio", c.ratio);
            PayConfig.ConfigList list = c.new ConfigList();
            JSONArray regions = o.optJSONArray("regions");
            for (int i = 0; regions != null && i < regions.length(); i++) {
                list.regions.add(parseRegion(c, regions.getJSONObject(i)));
            }
            // Assigned only after every region has parsed; a JSONException above returns false and
            // leaves both fields unchanged.
            config = c;
            configList = list;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static PayConfig.RegionConfig parseRegion(PayConfig c, JSONObject o) throws JSONException {
        PayConfig.RegionConfig r = c.new RegionConfig();
        r.version = o.optLong("version", r.version);
        r.region = o.optString("region", r.region);
        r.weight = o.optInt("weight", r.weight);
        JSONArray groups = o.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            PayConfig.PayMethodGroup g = c.new PayMethodGroup();
            JSONArray methods = groups.getJSONObject(i).optJSONArray("methods");
            for (int j = 0; methods != null && j < methods.length(); j++) {
                g.methods.add(parseMethod(c, methods.getJSONObject(j)));
            }
            r.groups.add(g);
        }
        return r;
    }

    private static PayConfig.PayMethodInfo parseMethod(PayConfig c, JSONObject o) throws JSONException {
        PayConfig.PayMethodInfo m = c.new PayMethodInfo();
        // A missing code becomes null, unlike the other text fields, which keep their defaults.
        m.code = o.optString("code", null);
        m.title = o.optString("title", m.title);
        m.minVersion = o.optInt("minVersion", m.minVersion);
        m.maxVersion = o.optInt("maxVersion", m.maxVersion);
        m.position = o.optInt("position", m.position);
        m.status = o.optInt("status", m.status);
        m.icon = o.optString("icon", m.icon);
        m.priority = o.optInt("priority", m.priority);
        JSONArray products = o.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            PayConfig.ProductInfo info = c.new ProductInfo();
            info.productId = p.optString("productId", info.productId);
            info.productName = p.optString("productName", info.productName);
            info.minAmount = p.optInt("minAmount", info.minAmount);
            info.maxAmount = p.optInt("maxAmount", info.maxAmount);
            info.quantity = p.optInt("quantity", info.quantity);
            info.type = p.optInt("type", info.type);
            info.extra = p.optString("extra", info.extra);
            info.notice = p.optString("notice", info.notice);
            info.enabled = p.optBoolean("enabled", false);
            info.message = p.optString("message", info.message);
            // A product without its own channelType takes the method's minVersion, the same number
            // getPayMethod matches on.
            info.channelType = p.optInt("channelType", m.minVersion);
            info.currencyId = p.optInt("currencyId", 0);
            info.payId = p.optInt("payId", 0);
            info.payType = p.optInt("payType", 0);
            info.channelId = p.optString("channelId", info.channelId);
            m.products.add(info);
        }
        return m;
    }

    /**
     * First method group of the region whose version is the merchant id.
     */
    public PayConfig.PayMethodGroup getMethodGroup(long merchantId) {
        for (PayConfig.RegionConfig r : configList.regions) {
            // A region with no groups is passed over, and a later region with the same version can
            // still match.
            if (r.version == merchantId && !r.groups.isEmpty()) {
                return r.groups.get(0);
            }
        }
        return null;
    }

    public PayConfig.PayMethodGroup getPayMethodGroup(long merchantId) {
        return getMethodGroup(merchantId);
    }

    /**
     * The configured method whose type (minVersion) is the given one, or null.
     */
    public PayConfig.PayMethodInfo getPayMethod(int type) {
        // Looks only in the group of the fixed merchant id.
        PayConfig.PayMethodGroup g = getMethodGroup(com.ralmetix.protocol.base.PayConfig.MERCHANT_ID);
        if (g != null) {
            for (PayConfig.PayMethodInfo m : g.methods) {
                // The first method with a matching minVersion wins.
                if (m.minVersion == type) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * The product of the method that takes the amount; -1 takes the first one.
     */
    public PayConfig.ProductInfo getChannelInfo(int type, int amount) {
        PayConfig.PayMethodInfo m = getPayMethod(type);
        if (m == null) {
            return null;
        }
        for (PayConfig.ProductInfo p : m.products) {
            // A negative bound means no limit on that side: with minAmount 10, maxAmount -1 and
            // amount 50 the product matches, and amount 5 does not.
            if (amount == -1 || ((p.minAmount < 0 || amount >= p.minAmount) && (p.maxAmount < 0 || amount <= p.maxAmount))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Like getChannelInfo for any amount, but never null: an empty product when none is configured.
     */
    public PayConfig.ProductInfo getChannelPayInfo(int type) {
        PayConfig.ProductInfo p = getChannelInfo(type, -1);
        // Created from the current config so callers can read its fields without a null check.
        return p != null ? p : config.new ProductInfo();
    }
}
