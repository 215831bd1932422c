package com.tormelin.realvoice.receiver;

public class VoiceBuyRefreshReceiver {
}
