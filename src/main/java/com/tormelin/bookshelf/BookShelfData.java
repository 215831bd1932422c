package com.tormelin.bookshelf;

import com.tormelin.advertise.ViewAdvertise;
import com.tormelin.netprotocol.ProtocolData;

/** Cells of the shelf grid. */
public class BookShelfData {

    /** A grid cell: a book or folder, or an ad. */
    public static class ShelfItem {
        public BookshelfManager.BookShelfItem book;
        public AdData adData;
    }

    /** The loaded ad and the server's info about it. */
    public static class AdData {
        public ViewAdvertise advertise;
        public ProtocolData.ShelfAdInfo adInfo;
    }
}
