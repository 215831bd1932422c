package com.tormelin.bookread.ndb.config;

public class ReadEffectSetting {
}
