/*
 * Lets a page element handle a tap at a point, given the page height, and report whether it
 * handled it.
 */
package com.tormelin.bookread.text.readfile;

public interface TouchHandler {

    public boolean handleTouch(float fx, float fy, int measuredHeight);
}
