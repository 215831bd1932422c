package com.tormelin.payment;

public class PaymentTask {
}
