package com.tormelin.bookread.vipimage;

public class MoreClickListener {
}
