package com.tormelin.advertise;

/**
 * A loaded ad as an SDK reports it.
 */
public class AdvertiseInfo extends AdvertiseBase {
}
