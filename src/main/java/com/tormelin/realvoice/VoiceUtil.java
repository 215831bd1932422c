package com.tormelin.realvoice;

public class VoiceUtil {
}
