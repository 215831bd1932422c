package com.tormelin.bookplayer;

public class ReaderControl {
}
