package com.tormelin.bookplayer;

/** Listening helpers shared by the listen panels. */
public class ListenHelper {
    /** A listener of a listening session, kept by the panel. */
    public interface Callback {
    }
}
