package com.tormelin.pay.sign;

public class SignSubscribeActivity {
}
