package com.tormelin.bookplayer;

public class TtsPlayerBase {
    public static class EventCode {
    }
}
