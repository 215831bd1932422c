package com.tormelin.bookplayer;

public class TtsPlayer {
    public interface PanelListener {
    }
    public static class PanelState {
    }
    public static class SpeakerItem {
    }
}
