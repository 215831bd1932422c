package com.tormelin.bookread.feedback;

public class HeroPagerChangeListener {
}
