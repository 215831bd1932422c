package com.tormelin.bookread.text.readfile;

public class ShopController {
    public interface ShopListener {
    }
}
