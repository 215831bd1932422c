package com.tormelin.changxiang;

public class VipDialog {
}
