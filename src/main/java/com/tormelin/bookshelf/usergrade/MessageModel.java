/*
 * Keeps the state of one open chat for the presenter: the two entries, the block flag, the
 * messages held oldest first and a paging record built from them. setSessionEntries drops the held
 * messages and paging when the current user changes. setMessages either puts an older page in
 * front of the list or replaces it, then recomputes the paging.
 */
package com.tormelin.bookshelf.usergrade;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.zone.personal.MessageMetaData.Entry;

import java.util.ArrayList;
import java.util.List;

/** The open conversation: its two users, block state, the messages shown (oldest first) and their paging. */
public class MessageModel implements ChatContract.Model {
    private Entry current;
    private Entry session;
    private boolean blocked;
    private final List<Entry> messages = new ArrayList<>();
    private BaseNdData.Pagination pagination;

    @Override
    public Entry getCurrentEntry() {
        return current;
    }

    @Override
    public Entry getSessionEntry() {
        return session;
    }

    @Override
    public void setSessionEntries(Entry current, Entry session) {
        // The list and paging reset when there was no user before, when the new one is null, or
        // when its uid text differs, so messages of one conversation never stay under another.
        if (this.current == null || current == null || !String.valueOf(current.uid).equals(this.current.uid)) {
            messages.clear();
            pagination = null;
        }
        this.current = current;
        this.session = session;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public List<Entry> getMessages() {
        return messages;
    }

    @Override
    public void setMessages(UniformData<Entry> page) {
        List<Entry> list = page.content == null || page.content.list == null ? new ArrayList<Entry>() : page.content.list;
        if (pagination == null) {
            pagination = new BaseNdData.Pagination();
            pagination.pageSize = ChatPresenter.PAGE_SIZE;
        }
        // A page counts as older only when its last entry's ts2 is below the first held message's
        // ts2. An empty page, a null content or an empty list takes the else branch, so an empty
        // page clears the messages and sets pageIndex back to 0.
        boolean older = !messages.isEmpty() && !list.isEmpty()
                && list.get(list.size() - 1).ts2 < messages.get(0).ts2;
        if (older) {
            messages.addAll(0, list);
            pagination.pageIndex++;
        } else {
            messages.clear();
            messages.addAll(list);
            pagination.pageIndex = 0;
        }
        pagination.recordNum = messages.size();
        // Another page is announced only when this one was full: with a page size of 20, a full
        // page at pageIndex 0 gives pageNum 2, while 12 entries give pageNum 1.
        pagination.pageNum = list.size() < pagination.pageSize ? pagination.pageIndex + 1 : pagination.pageIndex + 2;
    }

    @Override
    public BaseNdData.Pagination getPagination() {
        return pagination;
    }
}
