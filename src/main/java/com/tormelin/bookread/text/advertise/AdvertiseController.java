package com.tormelin.bookread.text.advertise;

public class AdvertiseController {
    public static class AdvertiseState {
    }
}
