/*
 * Shows a user's profile header and a list of their comments, with each comment shown as "#" plus
 * its id. Loading is left to the presenter, which calls back through showComments, appendComments,
 * setLoading and hideLoading. Scrolling to the end asks the presenter for more comments, unless
 * the loading flag is set. After a successful profile edit, the page reloads without the cache.
 */
package com.tormelin.mvp.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.UserInfoView;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * A user's page (121): profile header and the user's comments, more of them loaded at the end of
 * the list. On one's own page the avatar opens the profile editor.
 */
public class PersonActivity extends BaseMvpActivity<PersonalContract.PersonalPresenter>
        implements PersonalContract.PersonalView {
    /**
     * start passes null for both extras, which is then forwarded to the presenter as is.
     */
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_SOURCE = "source";
    /**
     * The request code that onActivityResult matches to reload after editing.
     */
    private static final int REQUEST_EDIT_PROFILE = 1;

    private UserInfoView userInfoView;
    private ArrayAdapter<String> commentsAdapter;
    /**
     * Set only through setLoading and hideLoading; while true, it stops onScroll from requesting
     * more pages.
     */
    private boolean loading;
    /**
     * Taken from the last showUserInfo and false until then, so avatar taps do nothing before the
     * profile arrives.
     */
    private boolean isMyself;

    /** The signed-in user's own page. */
    public static void start(Activity activity) {
        launch(activity, null, null);
    }

    public static void launch(Activity activity, String userId, String source) {
        Intent intent = new Intent(activity, PersonActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_SOURCE, source);
        activity.startActivity(intent);
    }

    @Override
    protected PersonalContract.PersonalPresenter createPresenter() {
        return new PersonalPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_person);
        userInfoView = findViewById(R.id.user_info);
        userInfoView.setAvatarClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyself) {
                    getPresenter().startEditProfile(REQUEST_EDIT_PROFILE);
                }
            }
        });
        ListView list = findViewById(R.id.list);
        commentsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(commentsAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end of the list is reached when first plus visible is at least total; for
                // example, 10 + 5 >= 15. totalItemCount > 0 keeps an empty list from asking for
                // more.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getPresenter().loadMoreComments();
                }
            }
        });
        // The first load may be served from the cache.
        load(true);
    }

    private void load(boolean useCache) {
        getPresenter().loadUserComments(getIntent().getStringExtra(EXTRA_USER_ID),
                getIntent().getStringExtra(EXTRA_SOURCE), useCache);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit reloads, and it skips the cache so the changed profile is
        // fetched.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
            load(false);
        }
    }

    @Override
    public void showComments(ProtocolData.Response_121 response) {
        // The list is cleared here and not in appendComments, so showComments replaces the
        // comments and later pages add to them.
        commentsAdapter.clear();
        if (response.uInfo != null) {
            showUserInfo(response.uInfo);
        }
        appendComments(response.myComent);
    }

    @Override
    public void appendComments(ArrayList<ProtocolData.BookComment_Book> books) {
        if (books == null) {
            return;
        }
        for (ProtocolData.BookComment_Book book : books) {
            // Books without comments add no rows.
            if (book.comments != null) {
                for (ProtocolData.Comment_Item item : book.comments) {
                    commentsAdapter.add("#" + item.commentId);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    @Override
    public void showUserInfo(ProtocolData.UserInfo userInfo) {
        isMyself = userInfo.isMyself;
        userInfoView.bindUserInfo(userInfo, false);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
