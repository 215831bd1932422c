package com.ralmetix.widget;

import com.ralmetix.protocol.base.OrderInfo;

import java.util.ArrayList;

/**
 * Receives the user's tickets; null when the request failed.
 */
public interface TicketListener {
    void onTicketsLoaded(ArrayList<OrderInfo> tickets);
}
