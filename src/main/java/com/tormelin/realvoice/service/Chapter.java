package com.tormelin.realvoice.service;

/** A chapter of a voice book: its id, title and audio address. */
public class Chapter {
    public String id;
    public String title;
    public String url;
}
