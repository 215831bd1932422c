package com.ss.android.socialbase.downloader.f;

/**
 * Stand-in for the socialbase downloader's task info type (not served by any registry; obfuscated
 * name as used): only passed through the app's download callback interfaces.
 */
public class c_2 {
}
