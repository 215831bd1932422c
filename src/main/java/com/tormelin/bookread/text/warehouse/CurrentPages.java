/*
 * Static helper returning the warehouse's page from obtainPage called with false.
 */
package com.tormelin.bookread.text.warehouse;

import com.tormelin.bookread.text.textpanel.PageLayout;

public final class CurrentPages {
    public static PageLayout currentPage(PageWarehouse warehouse) {
        return warehouse.obtainPage(false);
    }
}
