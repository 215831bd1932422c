package com.ralmetix.app;

/**
 * Order values the host sets before a pay screen opens.
 */
public class PayOrderInfo {
    public String appId = "";
    public String openId = "";
    public String merchandiseId = "";
    public String merchandiseName = "";
    public String orderAmount = "";
    public String shopItemId = "";
    public String productId = "";
    public String itemId = "";
    public String paySource = "";
}
