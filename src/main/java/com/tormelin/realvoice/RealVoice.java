package com.tormelin.realvoice;

public class RealVoice {
    public static class VoiceListener {
    }
}
