/*
 * Result-code strings; ZhifubaoPayAgent compares the first two values as literals.
 */
package com.ralmetix.app;

/**
 * 支付宝结果码
 */
public class PayResultCodes {

    public static final String SUCCESS = "9000";
	public static final String PROCESSING = "8000";

    public static final String CANCELLED = "6001";
}
