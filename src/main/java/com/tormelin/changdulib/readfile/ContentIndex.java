package com.tormelin.changdulib.readfile;

public class ContentIndex {
}
