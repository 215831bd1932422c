/*
 * Holds the payment configuration as nested plain objects with public mutable fields, preset
 * defaults and no logic of its own. Regions hold method groups, groups hold methods, methods hold
 * products, and products hold channels and listener parameters. Every nested class is non-static,
 * so each instance must be created through an enclosing PayConfig and keeps a reference to it.
 * PayInitHelper reads signKey on the shared config and fills it when it is empty.
 */
package com.ralmetix.util;

import java.io.Serializable;
import java.util.ArrayList;

public class PayConfig implements Serializable {
    public double ratio=2.0;
    public int timeout = 24;
    public String sessionId = "";
    /**
     * Stays empty until PayInitHelper derives it on first use; after that the stored value is
     * reused as is.
     */
    public String signKey = "";
    public String appKey = "";

    public class PayMethodGroup {
        public ArrayList<PayMethodInfo> methods=new ArrayList<PayMethodInfo>();
    }

    public class PayMethodInfo {
        public String code;
        public String title="";
        public int minVersion = 1;
        public int maxVersion = 1;
        public int position = 0;
        public int status = 0;
        public ArrayList<ProductInfo> products=new ArrayList<ProductInfo>();
        public String icon = "";
        public int priority = 9999;

    }

    /**
     * Because this class is inner, serializing a ProductInfo also writes its enclosing PayConfig,
     * which works only because PayConfig is Serializable as well.
     */
    public class ProductInfo  implements Serializable{
        public String productId = "";
        public String productName = "";
        public int minAmount = -1;
        public int maxAmount = -1;
        public int quantity=1;
        public int type = 0;
        public String extra="";
        public ArrayList<ChannelInfo> channels=new ArrayList<ChannelInfo>();
        public ArrayList<String> tags=new ArrayList<String>();
        public String notice = "";
        /**
         * A boxed Boolean, so it can hold null, unlike the int enabled flag in ChannelInfo, which
         * defaults to 1.
         */
        public Boolean enabled=false;
        public String message="";
        public int channelType;
        public int currencyId;
        public int payId;
        public int payType;
        public String channelId = "";
        public ArrayList<com.ralmetix.protocol.base.PayProtocolConfig.PayParams> listeners=new ArrayList<com.ralmetix.protocol.base.PayProtocolConfig.PayParams>();

    }

    public class ChannelInfo  implements Serializable{
        public int id = 0;
        public int enabled = 1;
        public int sort = 0;
        public String name;
        public String iconUrl = "";
        public String description = "";
        public String tag = "";

    }

    public class RegionConfig {
        /**
         * Both defaults are read from PayProtocolConfig constants each time a RegionConfig is
         * constructed.
         */
        public long version= com.ralmetix.protocol.base.PayProtocolConfig.MERCHANT_ID;
        public String region = com.ralmetix.protocol.base.PayProtocolConfig.RECHARGE_LABEL;
        public int weight=100;
        public ArrayList<PayMethodGroup> groups=new ArrayList<PayMethodGroup>();
    }

    public class ConfigList{
        public ArrayList<RegionConfig> regions=new ArrayList<RegionConfig>();
    }

    public class ChannelList{
        public ArrayList<ChannelInfo> channels=new ArrayList<ChannelInfo>();
    }

    /**
     * Has the same step and limit as AmountRange; only the start differs, 20.0 here against 50.0
     * there.
     */
    public class LimitRange {
        public double start = 20.0;
        public double step = 1.0;
        public double limit = 50000.0;
    }

    public class AmountRange {
        public double start = 50.0;
        public double step = 1.0;
        public double limit = 50000.0;
    }

    public class FeeInfo {
        public int count = 1;
        public double fee =200.0;
    }

    public class RetryPolicy {
        public int maxRetries=20;
        public int intervalSeconds=5;
    }

    public class DiscountInfo {
        public double rate =1.0;
        public String label="";
    }

}
