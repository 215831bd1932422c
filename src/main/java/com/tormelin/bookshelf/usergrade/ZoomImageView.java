package com.tormelin.bookshelf.usergrade;

public class ZoomImageView {
}
