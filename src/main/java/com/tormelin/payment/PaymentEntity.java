package com.tormelin.payment;

public class PaymentEntity {
}
