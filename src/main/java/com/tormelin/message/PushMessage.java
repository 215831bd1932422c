/*
 * Plain holder for a push message's custom payload, title and text.
 */
package com.tormelin.message;

public class PushMessage {
    public String custom;
    public String title;
    public String text;
}
