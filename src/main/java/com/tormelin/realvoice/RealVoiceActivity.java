package com.tormelin.realvoice;

public class RealVoiceActivity {
    public static class MenuAction {
    }
}
