package com.tormelin.bookread.text.readfile;

public class ChapterPayment {
    public static class PaymentInfo {
    }
}
