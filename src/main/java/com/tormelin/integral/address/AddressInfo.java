package com.tormelin.integral.address;

public class AddressInfo {
}
