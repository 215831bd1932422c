package com.tormelin.realvoice.service;

import java.util.ArrayList;
import java.util.List;

/** The chapters of a voice book in playing order. */
public class Playlist {
    public String bookId;
    public final List<Chapter> chapters = new ArrayList<Chapter>();
}
