/*
 * Base for windows that show the current user: subclasses call buildPresentText to render a count
 * followed by a localized suffix, and bindUserHead to fill a head view from the current session.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

public abstract class BaseUserHeadWindow <VH extends BaseWindow.ViewHolderBinder> extends BaseWindow<VH>{
    public BaseUserHeadWindow(Context context) {
        super(context);
    }

    protected CharSequence buildPresentText(Context context, int presentCount) {
        String countText = String.valueOf(presentCount);
        String postfix = context.getString(R.string.present_yuebi);
        SpannableString resultText = new SpannableString(countText + postfix);
        // Only the digits are tinted, because the span runs from 0 to the count's length. For 25
        // the color covers two characters and the suffix keeps the default color.
        resultText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)),
                0, countText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return resultText;
    }

    public void bindUserHead(UserHeadView userHead) {
        UserSession session = SessionManager.getCurrent();
        // With no current session the head view is left as it was.
        if(session != null){
            userHead.setHeadUrl(session.getHeadUrl());
            userHead.setVip(session.vip, session.vipEndTime);
        }
    }
}
