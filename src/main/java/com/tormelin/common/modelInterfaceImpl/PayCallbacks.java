/*
 * Enum singleton holding state shared by PayModelImpl calls: one DataRequestManager reused across
 * requests, plus the listeners waiting for user-info, ticket and charge responses.
 */
package com.tormelin.common.modelInterfaceImpl;

import com.tormelin.common.data.DataRequestManager;
import com.ralmetix.widget.ChargeListener;
import com.ralmetix.widget.TicketListener;
import com.ralmetix.widget.UserInfoListener;

// pay support module used api
public enum PayCallbacks {

    INSTANCE;

    public DataRequestManager requestor;
    public UserInfoListener userInfoListener;
    public TicketListener ticketListener;

    public ChargeListener chargeListener;
    public ChargeListener chargeItemsListener;
}
