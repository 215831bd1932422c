package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.NdDataConst;

/**
 * Style codes of list rows: server form styles, and negative codes for rows the list adds itself.
 */
public class StyleIds {
    public static final int COMMENT = NdDataConst.FormStyle.COMMENT.value;
    public static final int STYLE_MIX = NdDataConst.FormStyle.WIN_MIX.value;
    public static final int STYLE_COLUMN = NdDataConst.FormStyle.TOP_TXT.value;
    public static final int STYLE_MIX_COLUMN = NdDataConst.FormStyle.STYLE_82.value;

    public static final int TOP_BAR = -1;
    public static final int LOAD_MORE = -2;
    public static final int DIVIDER = -3;
    public static final int LINE = -4;
}
