package com.tormelin.zone.novelzone;

/**
 * The online reading session seen from the shelf.
 */
public class NovelZoneManager {

    /** Forgets the loaded chapters of the current session, so they are fetched again when read. */
    public static void refresh() {
        NovelZoneSession session = NovelZoneSession.getInstance();
        if (session != null) {
            session.setLoadedIndex(-1);
        }
    }
}
