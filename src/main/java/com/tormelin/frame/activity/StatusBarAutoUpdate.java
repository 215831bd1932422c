package com.tormelin.frame.activity;

/** Marks an activity whose status bar is updated again after every resume. */
public interface StatusBarAutoUpdate {
}
