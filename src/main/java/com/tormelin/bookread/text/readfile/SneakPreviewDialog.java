/*
 * Shows a text dialog titled with the sneak preview string; the content is aligned only when the
 * typeset_chinese resource flag is false.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;

import com.tormelin.R;
import com.tormelin.frame.window.TextDialog;
import com.tormelin.frameutil.ResourceUtil;

public class SneakPreviewDialog extends TextDialog {


    public SneakPreviewDialog(Context context, boolean hasCancelButton, String message) {
        super(context, ResourceUtil.getString(R.string.sneak_preview), message, hasCancelButton);
        TextDialog.ViewHolder holder = getViewHolder();
        holder.contentView.setUseAlign(!ResourceUtil.getBoolean(R.bool.typeset_chinese));
    }

}
