package com.tormelin.bookshelf.synopsis;

public class SynopsisHelper {
}
