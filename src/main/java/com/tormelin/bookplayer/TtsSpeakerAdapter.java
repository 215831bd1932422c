package com.tormelin.bookplayer;

public class TtsSpeakerAdapter {
}
