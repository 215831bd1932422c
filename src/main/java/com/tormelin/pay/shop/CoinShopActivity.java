package com.tormelin.pay.shop;

public class CoinShopActivity {
}
