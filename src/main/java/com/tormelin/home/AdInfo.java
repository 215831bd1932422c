package com.tormelin.home;

/**
 * The splash ad provider of this launch; gdsId names the served ad it reports on.
 */
public class AdInfo {
    public String gdsId = "";
}
