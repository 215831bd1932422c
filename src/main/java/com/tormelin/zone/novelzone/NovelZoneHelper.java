package com.tormelin.zone.novelzone;

/**
 * Operations on the online reading session.
 */
public class NovelZoneHelper {

    /** Drops the session, so a book opened next loads its chapters afresh. */
    public static void clearCache() {
        NovelZoneSession.resetInstance();
    }
}
