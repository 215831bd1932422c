package com.tormelin.bookread.cache;

public class BookImageCache {
}
