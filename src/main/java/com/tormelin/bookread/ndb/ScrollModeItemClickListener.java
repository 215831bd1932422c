package com.tormelin.bookread.ndb;

public class ScrollModeItemClickListener {
}
