package com.tormelin.bookread.ndb.util;

public class NdbHelper {
}
