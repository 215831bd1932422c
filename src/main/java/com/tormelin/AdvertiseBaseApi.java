package com.tormelin;

/**
 * Common type of the third-party SDK wrappers (ads, push), created by class name.
 */
public interface AdvertiseBaseApi {
}
