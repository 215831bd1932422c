package com.tormelin.bookplayer;

public interface ListenSettingHost {
}
