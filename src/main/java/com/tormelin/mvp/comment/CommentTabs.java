/*
 * Defines the three comment tab types and builds the tab list the screen displays. The list holds
 * new, hot and writer, in that order, each title read from string resources.
 */
package com.tormelin.mvp.comment;

import com.tormelin.R;
import com.tormelin.frameutil.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentTabs {
    public static final int TAB_NEW = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_WRITER = 2;

    /**
     * Marks int values that should hold one of the TAB_ constants.
     */
    public @interface TabType {

    }

    /**
     * Each call builds new tab objects and reads the titles again, so they follow the current
     * locale's resources.
     */
    public static final List<CommentTab> createTabs() {
        List<CommentTab> tabs = new ArrayList<>();
        CommentTab commentTab = new CommentTab();
        commentTab.type = TAB_NEW;
        commentTab.title = ResourceUtil.getString(R.string.book_details_coments_new);
        tabs.add(commentTab);

        commentTab = new CommentTab();
        commentTab.type = TAB_HOT;
        commentTab.title = ResourceUtil.getString(R.string.book_details_coments_hot);
        tabs.add(commentTab);

        commentTab = new CommentTab();
        commentTab.type = TAB_WRITER;
        commentTab.title = ResourceUtil.getString(R.string.book_details_coments_writer);
        tabs.add(commentTab);

        return tabs;
    }

    public static class CommentTab {
        @TabType
        public int type;
        public String title;
    }
}
