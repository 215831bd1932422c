package com.tormelin.zone.personal;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.comment.CommentPresenter;
import com.tormelin.mvp.comment.CommentViewer;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * Comments: those of the book given as extra "bookId", or the user's own without one. Shown as
 * "user: text" rows, the next page loading when the end of the list is reached.
 */
public class MyCommentActivity extends BaseMvpActivity<CommentPresenter> implements CommentViewer {
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected CommentPresenter createPresenter() {
        return new CommentPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                    getPresenter().loadNextPage();
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
            }
        });
        setContentView(listView);
        getPresenter().setBookId(getIntent().getStringExtra("bookId"));
        getPresenter().loadInfo();
        getPresenter().loadFirstPage(true);
    }

    @Override
    public void showLoading() {
        showDefaultWaiting();
    }

    @Override
    public void showLoadingMore() {
    }

    @Override
    public void showComments(int type, ProtocolData.Response_6799 response, boolean insert) {
        hideWaiting();
        adapter.clear();
        if (response == null || response.commentDataList == null) {
            return;
        }
        for (ProtocolData.Response_6799_Form form : response.commentDataList) {
            if (form != null && form.dataItemList != null) {
                for (ProtocolData.DataItemList item : form.dataItemList) {
                    adapter.add(item.userName + ": " + item.content);
                }
            }
        }
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showComment(ProtocolData.DataItemList item) {
        adapter.insert(item.userName + ": " + item.content, 0);
    }

    @Override
    public void showInfo(ProtocolData.Response_6660 body) {
        if (body != null && body.commentCount != null) {
            setCommentCount(body.commentCount);
        }
    }

    @Override
    public void setCommentCount(String commentCount) {
        setTitle(commentCount);
    }
}
