package com.tormelin.setting.settingservice;

/** Holder type for a screen's link to the power-save mode service. */
public class ModeSetController {
}
