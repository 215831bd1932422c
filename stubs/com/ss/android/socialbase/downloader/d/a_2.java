package com.ss.android.socialbase.downloader.d;

/**
 * Stand-in for the socialbase downloader's result type (not served by any registry; obfuscated
 * name as used): only passed through the app's download callback interfaces.
 */
public class a_2 {
}
