package com.tormelin.bookplayer;

public class TtsShowAdapter {
}
