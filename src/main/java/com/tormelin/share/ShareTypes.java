package com.tormelin.share;

/**
 * Share type ids are 900 plus the platform number the server calls ShareTo; 0 is the system
 * share sheet.
 */
public class ShareTypes {

    public static int toShareTo(int shareType) {
        return shareType > 900 ? shareType - 900 : shareType;
    }
}
