package com.tormelin.zone.adapter;

import android.util.SparseArray;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.FormView;

import java.util.ArrayList;
import java.util.List;

/**
 * Form data operations shared by the list and the form views, and a registry of live form views
 * by kind.
 */
public class FormHelper {
    private static final SparseArray<List<Object>> registry = new SparseArray<>();

    public static synchronized void register(int kind, Object view) {
        List<Object> list = registry.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            registry.put(kind, list);
        }
        if (!list.contains(view)) {
            list.add(view);
        }
    }

    public static synchronized void unregister(int kind, Object view) {
        List<Object> list = registry.get(kind);
        if (list != null) {
            list.remove(view);
        }
    }

    /**
     * Replaces the items of form by those of a refreshed copy of it.
     */
    public static void mergeForm(ProtocolData.PortalForm form, ProtocolData.PortalForm dataForm) {
        if (form == null || dataForm == null) {
            return;
        }
        form.dataItemList.clear();
        if (dataForm.dataItemList != null) {
            form.dataItemList.addAll(dataForm.dataItemList);
        }
        form.pageIndex = dataForm.pageIndex;
        form.pageSize = dataForm.pageSize;
    }

    /**
     * Adds the items of a loaded page before or after the items already held. With replace the old
     * items are dropped first.
     */
    public static void appendForm(ProtocolData.PortalForm form, ProtocolData.PortalForm page,
                                  FormView.Position position, boolean replace) {
        if (form == null || page == null || page.dataItemList == null) {
            return;
        }
        if (replace) {
            form.dataItemList.clear();
        }
        if (position == FormView.Position.END) {
            form.dataItemList.addAll(page.dataItemList);
        } else {
            form.dataItemList.addAll(0, page.dataItemList);
        }
    }

    /**
     * Marks the comment commentId of form as up-voted (state 2) or not (state 3), moving its
     * up-vote count by one when the state changes.
     */
    public static void applyVoteState(int state, ProtocolData.PortalForm form, String commentId) {
        if (form == null || form.dataItemList == null || commentId == null) {
            return;
        }
        int voted = state == 2 ? 1 : 0;
        for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
            if (item instanceof ProtocolData.PortalItem_Style9) {
                ProtocolData.PortalItem_Style9 comment = (ProtocolData.PortalItem_Style9) item;
                if (commentId.equals(comment.commentID) && comment.hasUpVote != voted) {
                    comment.hasUpVote = voted;
                    int count = 0;
                    try {
                        count = Integer.parseInt(comment.upCount);
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                    comment.upCount = String.valueOf(Math.max(0, count + (voted == 1 ? 1 : -1)));
                }
            }
        }
    }
}
