package com.tormelin.zone.ndaction;

import com.tormelin.sign.NewSignActivity;

/**
 * tojifencenter: opens the points centre (sign-in, tasks and point shop); its result comes back
 * under REQUEST_CODE.
 */
public class ToJifenCenterNdaction extends NdActionBase {
    public static final int REQUEST_CODE = 5301;

    @Override
    public String getHandlerName() {
        return ACTION_TO_JIFEN_CENTER;
    }

    @Override
    protected int onDispatchWithoutView(NdActionUrl url, NdActionHandler handler, boolean needHandleNow) {
        if (getActivity() == null) {
            return RESULT_ERROR;
        }
        getActivity().startActivityForResult(newIntent(url, NewSignActivity.class), REQUEST_CODE);
        return RESULT_SUCCESS;
    }
}
