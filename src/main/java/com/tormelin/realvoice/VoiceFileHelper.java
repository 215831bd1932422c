package com.tormelin.realvoice;

public class VoiceFileHelper {
}
