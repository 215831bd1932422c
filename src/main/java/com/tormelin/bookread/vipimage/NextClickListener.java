package com.tormelin.bookread.vipimage;

public class NextClickListener {
}
