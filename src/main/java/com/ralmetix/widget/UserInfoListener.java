package com.ralmetix.widget;

/**
 * Receives the user's balances.
 */
public interface UserInfoListener {
    void onUserInfoLoaded(boolean success, int money, int giftMoney);
}
