package com.tormelin.bookread.vipimage;

public class ImageLoadThread {
}
