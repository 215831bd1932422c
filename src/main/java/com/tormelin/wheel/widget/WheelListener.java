package com.tormelin.wheel.widget;

/** Told when a wheel's current item changes. */
public interface WheelListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
