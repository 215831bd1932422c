package com.tormelin.bookread.text;

public class MediaButtonReceive {
}
