package com.tormelin.bookplayer;

public class ListenHelper {
    public static class Callback {
    }
}
