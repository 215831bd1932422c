package com.tormelin.bookread.text;

public class BookSearchItem {
}
