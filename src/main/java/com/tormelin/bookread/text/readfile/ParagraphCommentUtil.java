package com.tormelin.bookread.text.readfile;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/** Keeps track of which paragraphs of a chapter carry comments. */
public class ParagraphCommentUtil {

    /** Marks paragraph index as commented, once. */
    public static void add(ArrayList<ProtocolData.Response_31002_Item> items, int index, ProtocolData.PCommentEntity entity) {
        for (ProtocolData.Response_31002_Item item : items) {
            if (item.pIndex == index) {
                return;
            }
        }
        ProtocolData.Response_31002_Item item = ProtocolData.getInstance().new Response_31002_Item();
        item.pIndex = index;
        items.add(item);
    }
}
