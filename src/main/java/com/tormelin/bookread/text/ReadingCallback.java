/*
 * Contract for receiving a loaded list of items and a close notification.
 */
package com.tormelin.bookread.text;

import java.util.ArrayList;

public interface ReadingCallback {

    void onItemsLoaded(ArrayList<?> items);

    void onClose();
}
