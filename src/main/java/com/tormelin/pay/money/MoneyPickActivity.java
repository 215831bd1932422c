package com.tormelin.pay.money;

public class MoneyPickActivity {
}
