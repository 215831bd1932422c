package com.tormelin.bookread.ndb;

public class ComicActivity {
}
