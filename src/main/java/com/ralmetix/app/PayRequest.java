/*
 * Request payload of public fields with defaults: a fixed app id, the merchant id and label taken
 * from PayProtocolConfig, and a fresh random UUID as requestId for each new instance.
 */
package com.ralmetix.app;

import com.ralmetix.protocol.base.PayProtocolConfig;

import java.util.ArrayList;
import java.util.UUID;

public class PayRequest {
    public long appId = 100001L;

    public long partnerId = PayProtocolConfig.MERCHANT_ID;

    public String partnerName = PayProtocolConfig.RECHARGE_LABEL;

    public String requestId = UUID.randomUUID().toString();
    public long timestamp = 0;

    public String token = "";

    public float[] scores;

    public String nickname = "nickname";
    public String remark = "";
    public long startTime = 0;
    public long endTime = 0;

    public String sign = "";

    public String phone = "";
    public String email = "";
    public String address = "";
    public int pageNo = 0;

    /**
     * Left null by default; PayManager's hasCoinChannel treats null as no coin channel.
     */
    public ArrayList<Integer> channelIds;
    public String lang = "";
    public String version = "";
}
