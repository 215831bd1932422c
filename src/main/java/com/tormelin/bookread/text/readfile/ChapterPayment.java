package com.tormelin.bookread.text.readfile;

/** Payment facts of a chapter. */
public class ChapterPayment {

    /** Set on a chapter once it is paid for; it then keeps its chapter binding. */
    public static class PaymentInfo {
        public boolean paid;
    }
}
