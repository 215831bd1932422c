package com.tormelin.mvp;

/**
 * Base class of screen models.
 */
public class BaseModel implements BaseModel2 {
}
