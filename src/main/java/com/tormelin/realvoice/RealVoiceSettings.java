package com.tormelin.realvoice;

public class RealVoiceSettings {
    public interface SettingItem {
    }
}
