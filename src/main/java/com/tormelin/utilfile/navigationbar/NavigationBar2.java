package com.tormelin.utilfile.navigationbar;

/** Screen roles that the navigation bar handling asks about. */
public class NavigationBar2 {
    /** A screen that tells how its navigation bar behaves and where it was opened from. */
    public interface NavigationBarAware {
        /** True when the screen hides the system bars. */
        boolean isImmersive();

        /** True when the screen was opened from the bookshelf. */
        boolean isFromShelf();
    }
}
