/*
 * Routes an incoming push or launch intent. A message parsed from the extras with a non-empty act
 * goes to ActionRouter. Otherwise, when both the uri and changdu_uri extras are non-empty, the
 * intent is sent on to OpenFileActivity. The result is true when either path ran and false
 * otherwise.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.OpenFileActivity;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frameutil.ActionRouter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sdkpush.PushMessageManager;

public class PushIntentHandler {
    public static boolean handleIntent(Activity activity, Intent intent) {
        ProtocolData.MsgInfo msgInfo = PushMessageManager.parseMsgInfoFromBundle(intent.getExtras());

        if (msgInfo != null && !StringUtil.isEmpty(msgInfo.act)) {
            ActionRouter.getInstance().route(activity, msgInfo.act);
            return true;
        } else {
            String uriString = intent.getStringExtra("uri");
            String localString = intent.getStringExtra("changdu_uri");
            LogUtil.log("====================uri="+uriString);
            LogUtil.log("====================uri===changdu_uri="+localString);
            if (!TextUtils.isEmpty(uriString) && !TextUtils.isEmpty(localString)) {
                // setClassName changes this same Intent, so the caller's object now targets
                // OpenFileActivity and keeps all its extras.
                intent.setClassName(activity, OpenFileActivity.class.getName());
                activity.startActivity(intent);
                return true;
            }

            return false;
        }
    }
}
