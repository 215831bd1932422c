package com.tormelin.bookread.ndz;

public class NdzHelper {
}
