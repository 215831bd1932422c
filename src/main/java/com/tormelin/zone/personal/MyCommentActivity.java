/*
 * Shows a list of comments driven by CommentPresenter. The screen forwards taps, long presses and
 * scrolling to the presenter. The presenter calls back through the CommentViewer methods to fill
 * or refresh the list and set the title. The adapter is built over the items list itself, so
 * changes to items show after notifyDataSetChanged. The book id is given to the presenter before
 * loadInfo starts the loading.
 */
package com.tormelin.zone.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.comment.CommentPresenter;
import com.tormelin.mvp.comment.CommentViewer;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments: those of the book given as extra "bookId", or the user's own without one. Shown as
 * "user: text (up-votes)" rows; a tap votes up (or takes the vote back), a long press deletes, and
 * the footer or reaching the end of the list loads the next page.
 */
public class MyCommentActivity extends BaseMvpActivity<CommentPresenter> implements CommentViewer {
    private final List<ProtocolData.DataItemList> items = new ArrayList<>();
    private ArrayAdapter<ProtocolData.DataItemList> adapter;
    /**
     * The footer row, shown only while the last response reports further pages.
     */
    private TextView moreView;

    @Override
    protected CommentPresenter createPresenter() {
        return new CommentPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        moreView = new TextView(this);
        moreView.setText(R.string.comment_more);
        moreView.setVisibility(View.GONE);
        listView.addFooterView(moreView);
        adapter = new ArrayAdapter<ProtocolData.DataItemList>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ProtocolData.DataItemList item = getItem(position);
                // E.g. a comment by Ann with 12 up-votes that this user voted for reads "Ann: Nice
                // (♥12)".
                view.setText(item.userName + ": " + item.content + " (" + (item.hasUpVote == 1 ? "\u2665" : "") + item.upCount + ")");
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The footer takes the position just after the last item, so a position of
            // items.size() or more is the footer.
            if (position >= items.size()) {
                getPresenter().loadNextPage();
            } else if (items.get(position).hasUpVote == 1) {
                getPresenter().voteDown(items.get(position));
            } else {
                getPresenter().voteUp(items.get(position));
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position < items.size()) {
                getPresenter().deleteComment(items.get(position));
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                // Once scrolling stops with the footer position in view, the next page is
                // requested.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= items.size()) {
                    getPresenter().loadNextPage();
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
            }
        });
        setContentView(listView);
        getPresenter().setBookId(getIntent().getStringExtra("bookId"));
        // The info answer (count, author flag) loads the first page.
        getPresenter().loadInfo();
    }

    @Override
    public void showLoading() {
        hideWaiting();
    }

    @Override
    public void showLoadingMore() {
        hideWaiting();
    }

    @Override
    public void showComments(int type, ProtocolData.Response_6799 response, boolean insert) {
        hideWaiting();
        // The list is replaced, not appended to: every form's items are added in order.
        items.clear();
        if (response != null && response.commentDataList != null) {
            for (ProtocolData.Response_6799_Form form : response.commentDataList) {
                if (form != null && form.dataItemList != null) {
                    items.addAll(form.dataItemList);
                }
            }
        }
        // E.g. page 2 of 5 shows the footer; page 5 of 5, or a missing pagination, hides it.
        boolean more = response != null && response.pagination != null
                && response.pagination.pageIndex < response.pagination.pageNum;
        moreView.setVisibility(more ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showComment(ProtocolData.DataItemList item) {
        // A new comment goes to the top of the list.
        items.add(0, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showInfo(ProtocolData.Response_6660 body) {
        if (body != null && body.commentCount != null) {
            setCommentCount(body.commentCount);
        }
    }

    @Override
    public void setCommentCount(String commentCount) {
        // The count is shown as the screen title.
        setTitle(commentCount);
    }
}
