package com.tormelin.mvp;

/**
 * The model (data and state) side of an MVP screen.
 */
public interface BaseModel2 {
}
