/*
 * Holds the personal page state in memory: the last comment-list response, the user info and a
 * page counter. The presenter stores the response and user info after a successful first load, and
 * later edits them in place.
 */
package com.tormelin.mvp.personal;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class PersonalInfoModel implements PersonalContract.PersonalModel {
    /**
     * Starts at 1, so the first nextPageIndex call returns 2.
     */
    private int pageIndex = 1;

    public ProtocolData.UserInfo userInfo;

    private ProtocolData.Response_121 response;

    @Override
    public void removeComment(final ProtocolData.Comment_Item item) {
        if(response != null) {
            ArrayList<ProtocolData.BookComment_Book> myComent = response.myComent;
            if(myComent != null) {
                ProtocolData.BookComment_Book removed = null;
                for (final ProtocolData.BookComment_Book book : myComent) {
                    book.comments.remove(item);
                    if(book.comments == null || book.comments.size() == 0) {
                        removed = book;
                    }
                }
                if(removed != null) {
                    response.myComent.remove(removed);
                }
            }
        }
    }

    @Override
    public ProtocolData.UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public ProtocolData.Response_121 getResponse() {
        return response;
    }

    @Override
    public int nextPageIndex() {
        // Pre-increment: from the initial 1, the first call returns 2 and the next returns 3.
        return ++pageIndex;
    }

    @Override
    public void setResponse(final ProtocolData.Response_121 response) {
        this.response = response;
    }

    @Override
    public void updateUserInfo(final String nick, final int sex, final String introduction) {
        // With no user info loaded yet, the edit is dropped.
        if(userInfo == null) {
            return;
        }
        userInfo.nick = nick;
        userInfo.sex = sex;
        userInfo.introduction = introduction;
    }

    @Override
    public void setUserInfo(ProtocolData.UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
