package com.tormelin.setting.settingservice;

/** A screen's callback registered with ModeSetService. */
public interface ModeSetCallback extends SettingServiceCallback {
}
