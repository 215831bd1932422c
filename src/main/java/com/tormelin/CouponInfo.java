package com.tormelin;

import java.io.Serializable;

/**
 * A coupon (voucher) of the user, as listed by protocol 50037.
 */
public class CouponInfo implements Serializable {
    public int id;
    public String money;
    public String name;
    public String desc;
    public String expireTime;
    public String endTime;
    /** Minimum recharge the coupon needs, 0 for none. */
    public int needCharge;
    public String couponExtIcon;
    public String couponRemark;
}
