package com.tormelin.integral.address;

import java.io.Serializable;

/**
 * Delivery address for goods exchanged with points.
 */
public class AddressInfo implements Serializable {
    public String name;
    public String phone;
    public String address;
}
