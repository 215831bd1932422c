package com.tormelin.bookread.text.readfile;

public class UnlockController {
    public interface UnlockListener {
    }
}
