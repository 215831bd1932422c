package com.tormelin.pay.vip;

public class VipSubscribeActivity {
}
