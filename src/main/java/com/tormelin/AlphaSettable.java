/*
 * Contract for any object that accepts an integer alpha through setAlpha.
 */
package com.tormelin;

public interface AlphaSettable {
    void setAlpha(int alpha);
}
