/*
 * Maps integer pay-type keys to PayAgent instances that ModuleLoader loads once, when the class is
 * initialized, and passes calls on to them. Lookups by key (findFixService, findPayActivity,
 * isDeviceSupported) return null or false when no agent is stored under that key. The loop methods
 * visit every non-null agent in ascending key order, because SparseArray keeps its keys sorted.
 * interceptWebPay stops at the first agent that claims the URL, so that order decides which agent
 * wins when several could handle it.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.ralmetix.util.PayConfig;
import com.ralmetix.web.AliPayResults;
import router.ModuleLoader;

import java.util.ArrayList;
import java.util.List;

public class PayAgentRegistry {
    /**
     * Filled only by the static block; its keys are the pay-type ids that callers such as
     * PayManager pass in.
     */
    static SparseArray<PayAgent> agents = new SparseArray<>();

    static {
        agents.put(12, (PayAgent) ModuleLoader.load("/google/pay", "com.ralmetix.app.GooglePayAgent"));
        agents.put(14, (PayAgent) ModuleLoader.load("/weixin/pay", "com.ralmetix.app.WeixinPayAgent"));
        agents.put(18, (PayAgent) ModuleLoader.load("/qqWallet/pay", "com.ralmetix.app.QQWalletPayAgent"));
        agents.put(24, (PayAgent) ModuleLoader.load("/huaweiabroad/pay", "com.ralmetix.app.HuaweiAbroadPayAgent"));
        agents.put(3, (PayAgent) ModuleLoader.load("/zhifubao/pay", "com.ralmetix.app.ZhifubaoPayAgent"));
        agents.put(20, (PayAgent) ModuleLoader.load("/huawei/pay", "com.ralmetix.app.HuaweiPayAgent"));
        agents.put(999, (PayAgent) ModuleLoader.load("/coin/pay", "com.ralmetix.app.ICDPayCoinExchangeAgent"));
    }

    public static void closeAll() {
        for (int i = 0, s = agents.size(); i < s; i ++) {
            PayAgent agent = agents.valueAt(i);
            if (agent != null) {
                agent.close();
            }
        }
    }

    public static void fixAll() {
        for (int i = 0, s = agents.size(); i < s; i ++) {
            PayAgent agent = agents.valueAt(i);
            if (agent != null) {
                agent.fix();
            }
        }
    }

    /**
     * Returns the agent's fix-service class, or null when the key has no agent; context is not
     * consulted.
     */
    public static Class<? extends OrderFixService> findFixService(Context context, int payType) {
        PayAgent agent = agents.get(payType);

        if (agent == null) {
            return null;
        }
        return agent.getFixService();
    }

    public static Class<? extends PayActivity> findPayActivity(Context context, int payType) {
        PayAgent agent = agents.get(payType);

        if (agent == null) {
            return null;
        }
        return agent.getPayClass();
    }

    /**
     * Asks each agent in key order and returns true as soon as one handles the url, so later
     * agents are not asked; returns false if none does.
     */
    public static boolean interceptWebPay(Activity act, String url, AliPayResults.AliPayCallback callback) {
        for (int i = 0, s = agents.size(); i < s; i ++) {
            PayAgent agent = agents.valueAt(i);
            if (agent != null && true == agent.interceptWebPay(act, url, callback)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceSupported(Context context, int payType){
        PayAgent agent = agents.get(payType);

        if (agent == null) {
            return false;
        }
        return agent.isDeviceSupport();
    }

    /**
     * The channel's minVersion is used as the pay-type key, so a channel counts as supported only
     * when the agent stored under that number reports device support.
     */
    public static boolean isChannelSupported(Context context, PayConfig.PayMethodInfo channel) {
        return isDeviceSupported(context, channel.minVersion);
    }

    /**
     * Builds a new list on each call, so changing it does not touch the registry.
     */
    public static List<PayAgent> getAllAgents() {
        List<PayAgent> list = new ArrayList<>();
        for (int i = 0, s = agents.size(); i < s; i ++) {
            PayAgent agent = agents.valueAt(i);
            if (agent != null) {
                list.add(agent);
            }
        }
        return list;
    }


    /**
     * Collects only non-null fix-service classes; the list is built raw and returned under the
     * generic type.
     */
    public static List<Class<OrderFixService>> getFixServices() {
        List list = new ArrayList<>();
        for (int i = 0, s = agents.size(); i < s; i ++) {
            PayAgent agent = agents.valueAt(i);
            if (agent != null) {
                if (agent.getFixService()!= null ) {
                    list.add(agent.getFixService());
                }
            }
        }
        return list;
    }
}
