package com.tormelin.setting.color;
// SKELETON

public class TypefaceDownloadThread extends Thread {
}
