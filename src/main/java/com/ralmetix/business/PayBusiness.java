package com.ralmetix.business;

/**
 * Pay channel hooks run by the host screens: fix pending orders, release on close.
 */
public interface PayBusiness {
    void fix();

    void close();
}
