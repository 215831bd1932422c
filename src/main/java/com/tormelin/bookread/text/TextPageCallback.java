package com.tormelin.bookread.text;

/** Passed along with a request for a page of an online book. */
public interface TextPageCallback {
}
