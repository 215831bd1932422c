/*
 * Builds and drives the screen of one style page: it inflates the page layout, keeps references to
 * the top bar, the StyleLayout, the detail bar and the reply bar, and forwards taps on them to
 * BaseStyleActivity callbacks. Loading, history, lifecycle and URL calls pass straight through to
 * the StyleLayout. Title, collect, reply and vote state are kept in fields here, and showTitle and
 * showCollect redraw from those fields whenever any part changes. Comments are found and deleted
 * in the form list of the layout's last response, and then the layout is told to redraw. The
 * caller chooses the bottom area: setStyle19Items fills the detail bar, showStyle10 turns the
 * add-comment view into a single action button, and handleStyle50 hides both bars.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Page view of {@link StyleActivity}: top bar (back, title, collect, share, search), the
 * {@link StyleLayout}, and a bottom area that is either the detail bar (Style19 items), a single
 * button (Style10) or the comment reply bar. Taps go back to the activity's callbacks.
 */
public class StyleView {
    private final BaseStyleActivity activity;
    private final View rootView;
    private final StyleLayout styleLayout;
    private final View topBar;
    private final TextView titleView;
    private final TextView collectView;
    private final TextView shareView;
    private final TextView headButton;
    private final View waitingView;
    private final TextView downloadHintView;
    private final LinearLayout bottomItems;
    private final View replyBar;
    private final EditText replyInput;
    private final TextView upvoteView;
    private final TextView addCommentView;

    /**
     * Starts empty and setTitle maps null to empty, so showTitle never joins a null into the text.
     */
    private String title = "";
    private int commentCount;
    private boolean collected;
    /**
     * An empty string means no count, and showCollect then shows the bare label.
     */
    private String collectNum = "";
    private String voteUrl;
    private String replyAction;
    private String buttonAction;
    private String downloadHint;
    private boolean pending;
    private ArrayList<ProtocolData.PortalItem_Style19_Child> style19Items;

    public StyleView(BaseStyleActivity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller must place getRootView() in its own hierarchy.
        rootView = View.inflate(activity, R.layout.style_page, null);
        styleLayout = (StyleLayout) rootView.findViewById(R.id.style_layout);
        topBar = rootView.findViewById(R.id.style_top_bar);
        titleView = (TextView) rootView.findViewById(R.id.style_title);
        collectView = (TextView) rootView.findViewById(R.id.style_collect);
        shareView = (TextView) rootView.findViewById(R.id.style_share);
        headButton = (TextView) rootView.findViewById(R.id.style_head_button);
        waitingView = rootView.findViewById(R.id.style_waiting);
        downloadHintView = (TextView) rootView.findViewById(R.id.style_download_hint);
        bottomItems = (LinearLayout) rootView.findViewById(R.id.style_bottom_items);
        replyBar = rootView.findViewById(R.id.style_reply_bar);
        replyInput = (EditText) rootView.findViewById(R.id.style_reply_input);
        upvoteView = (TextView) rootView.findViewById(R.id.style_upvote);
        addCommentView = (TextView) rootView.findViewById(R.id.style_add_comment);

        rootView.findViewById(R.id.style_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleView.this.activity.onPageEnter();
            }
        });
        headButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleView.this.activity.onNetworkChanged();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleView.this.activity.onScrollEnd();
            }
        });
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StyleView.this.activity.onViewReady();
            }
        });
        upvoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set at tap time, so onUpvoteClick reads the vote URL from the latest
                // setVoteUrl call.
                v.setTag(voteUrl);
                StyleView.this.activity.onUpvoteClick(v);
            }
        });
        rootView.findViewById(R.id.style_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action and the input text are both read at tap time. While replyAction is
                // null or empty, setReplyAction keeps this bar hidden.
                StyleView.this.activity.onStyleSelected(replyAction, replyInput.getText().toString());
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public StyleLayout getStyleLayout() {
        return styleLayout;
    }

    public void setTitle(String title) {
        // Only the base text is stored; showTitle adds the comment count each time it redraws.
        this.title = title == null ? "" : title;
        showTitle();
    }

    public void setHeadTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    /**
     * The comment count follows the title, e.g. "Comments (12)".
     */
    public void setCommentCount(int count) {
        commentCount = count;
        showTitle();
    }

    private void showTitle() {
        // A zero or negative count shows the title alone. For example, title "Comments" with count
        // 0 gives just "Comments".
        titleView.setText(commentCount > 0 ? title + " (" + commentCount + ")" : title);
    }

    public void setTopBarVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeadButtonVisible(boolean visible) {
        headButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShareVisible(boolean visible) {
        shareView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShareEnabled(boolean enabled) {
        shareView.setEnabled(enabled);
    }

    /**
     * Marks the share button as new until it is used.
     */
    public void setShareTip(boolean tip) {
        shareView.setSelected(tip);
    }

    public void setCollectVisible(boolean visible) {
        collectView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
        // setCollected and setCollectNum each redraw the whole label from both fields, so they can
        // be called in either order.
        showCollect();
    }

    public void setCollectNum(String num) {
        collectNum = num == null ? "" : num;
        showCollect();
    }

    private void showCollect() {
        String label = activity.getString(collected ? R.string.style_collected : R.string.style_collect);
        // For example, collected with collectNum "35" shows the collected label followed by " 35".
        // The selected state follows the collected flag, so the drawable can differ between the
        // two states.
        collectView.setText(TextUtils.isEmpty(collectNum) ? label : label + " " + collectNum);
        collectView.setSelected(collected);
    }

    public void setWaitingVisible(boolean visible) {
        waitingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the loading view; with refresh the page is loaded again.
     */
    public void setLoadingState(boolean loading, boolean refresh) {
        // refresh takes precedence: with refresh true, loading is only passed on to reload, and
        // the show/finish branches are skipped.
        if (refresh) {
            styleLayout.reload(loading, false);
        } else if (loading) {
            styleLayout.showLoading(false);
        } else {
            styleLayout.finishLoading();
        }
    }

    public void setStyleListener(final StyleLayout.StyleListener listener) {
        // The given listener is wrapped so that the pending flag is cleared before it hears either
        // outcome. The listener is called without a null check, so it must not be null.
        styleLayout.setStyleListener(new StyleLayout.StyleListener() {
            @Override
            public void onLoaded(ProtocolData.Response_8001 response) {
                setPendingFlag(false);
                listener.onLoaded(response);
            }

            @Override
            public void onFailed(ProtocolData.Response_8001 response) {
                setPendingFlag(false);
                listener.onFailed(response);
            }
        });
    }

    public void setStyleItemListener(SuperStyleView.OnStyleClickListener listener) {
        styleLayout.setOnStyleClickListener(listener);
    }

    public void setDrawablePuller(IDrawablePullover pullover) {
        styleLayout.setDrawablePullover(pullover);
    }

    public void setDataPuller(DataRequestManager puller) {
        styleLayout.setDataPullover(puller);
    }

    public void setModelCode(int code) {
        styleLayout.setModelCode(code);
    }

    /**
     * A position in the URL opens the page at its comments.
     */
    public void setPos(String pos) {
        // Any non-empty pos turns scrolling to the comments on, and an empty or null pos turns it
        // off.
        styleLayout.setScrollToCommont(!TextUtils.isEmpty(pos));
    }

    public void loadUrl(String url, boolean hideList) {
        styleLayout.pushUrl(url, hideList);
    }

    public void loadUrlWithOptions(String url, boolean refresh, boolean hideList, boolean forceReset, boolean clearHistory) {
        styleLayout.pushUrlWithFlags(url, refresh, hideList, forceReset, clearHistory);
    }

    /**
     * Makes url the page's source: it is loaded, replacing the current page, unless it is the page shown already (a
     * detail page names its source after each load).
     */
    public void setSourceUrl(String url) {
        // Null, empty, or the URL already shown does nothing. Otherwise the URL is pushed with
        // refresh, forceReset and clearHistory on and hideList off.
        if (!TextUtils.isEmpty(url) && !url.equals(styleLayout.getCurrentUrl())) {
            styleLayout.pushUrlWithFlags(url, true, false, true, true);
        }
    }

    public void refresh() {
        styleLayout.reload(false, false);
    }

    public void onSignInChanged() {
        // Unlike refresh(), this passes true as the first argument, as setLoadingState does while
        // loading.
        styleLayout.reload(true, false);
    }

    public StyleLayout.HistoryState saveHistory() {
        return styleLayout.buildSavedHistory();
    }

    public void restoreHistory(StyleLayout.HistoryState state) {
        styleLayout.setHistoryState(state);
    }

    public void onPause() {
        styleLayout.pause();
    }

    public void destroy() {
        styleLayout.destroy();
    }

    public ArrayList<ProtocolData.PortalForm> getFormList() {
        ProtocolData.Response_8001 response = styleLayout.getResponse();
        // With no response or no form list, a new empty list is returned, so callers can iterate
        // without a null check; changes to that list are not kept anywhere. Otherwise the
        // response's own list is returned, so changing it changes the response.
        return response == null || response.formList == null ? new ArrayList<ProtocolData.PortalForm>() : response.formList;
    }

    /**
     * The form holding the comment (Style9 item) with the id.
     */
    public ProtocolData.PortalForm findFormByCommentId(String commentId) {
        // Forms are searched in list order and the first match wins. Forms whose dataItemList is
        // null are skipped. commentId must not be null, because equals is called on it.
        for (ProtocolData.PortalForm form : getFormList()) {
            if (form.dataItemList != null) {
                for (ProtocolData.PortalItem_BaseStyle item : form.dataItemList) {
                    if (item instanceof ProtocolData.PortalItem_Style9 && commentId.equals(((ProtocolData.PortalItem_Style9) item).commentID)) {
                        return form;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the comment from its form and redraws the list.
     */
    public void deleteComment(String commentId) {
        // Only the first form holding the comment is edited. A matching comment in a later form
        // stays.
        ProtocolData.PortalForm form = findFormByCommentId(commentId);
        if (form == null) {
            return;
        }
        // The iterator's remove lets items be dropped during the loop without a
        // ConcurrentModificationException. Every Style9 item with the id in this form is removed,
        // not just the first one.
        Iterator<ProtocolData.PortalItem_BaseStyle> it = form.dataItemList.iterator();
        while (it.hasNext()) {
            ProtocolData.PortalItem_BaseStyle item = it.next();
            if (item instanceof ProtocolData.PortalItem_Style9 && commentId.equals(((ProtocolData.PortalItem_Style9) item).commentID)) {
                it.remove();
            }
        }
        // The layout redraws from the same response objects, so the removal shows without a
        // reload.
        styleLayout.notifyDataChanged();
    }

    /**
     * The detail bar (the waiting view) takes the tab bar's place while a detail page shows.
     */
    public void setPendingFlag(boolean pending) {
        this.pending = pending;
    }

    /**
     * The detail bar: one button per item; type 5 (read) leaves for the reader.
     */
    public void setStyle19Items(ArrayList<ProtocolData.PortalItem_Style19_Child> items) {
        style19Items = items;
        bottomItems.removeAllViews();
        // Labels are indexed by type minus one. For example, type 3 takes labels[2], and a type
        // outside 1 to labels.length gets an empty label.
        String[] labels = activity.getResources().getStringArray(R.array.style_bar_items);
        // items must not be null. The previous buttons were removed above, so each call rebuilds
        // the bar from scratch.
        for (final ProtocolData.PortalItem_Style19_Child child : items) {
            TextView button = new TextView(activity);
            button.setGravity(Gravity.CENTER);
            String label = child.type >= 1 && child.type <= labels.length ? labels[child.type - 1] : "";
            // A download hint set earlier replaces the label of the type 6 button.
            if (child.type == 6 && !TextUtils.isEmpty(downloadHint)) {
                label = downloadHint;
            }
            // A positive newCount is appended. For example, label "Comments" with newCount 4 shows
            // "Comments 4".
            button.setText(child.newCount > 0 ? label + " " + child.newCount : label);
            button.setTag(child);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (child.type == 5) {
                        activity.onPageLeave();
                    } else {
                        activity.onChildItemClick(child);
                    }
                }
            });
            // Width 0 with weight 1 gives every button an equal share of the bar's width.
            bottomItems.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        setPendingFlag(pending);
    }

    /**
     * The text of the download button once the book is on the shelf or downloading.
     */
    public void setDownloadHint(String hint) {
        downloadHint = hint;
        // Only buttons already built are updated. Buttons built later pick up the hint in
        // setStyle19Items.
        for (int i = 0; i < bottomItems.getChildCount(); i++) {
            View v = bottomItems.getChildAt(i);
            if (v.getTag() instanceof ProtocolData.PortalItem_Style19_Child && ((ProtocolData.PortalItem_Style19_Child) v.getTag()).type == 6) {
                ((TextView) v).setText(hint);
            }
        }
    }

    /**
     * The action that posts the reply text; the reply bar shows while there is one.
     */
    public void setReplyAction(String url) {
        replyAction = url;
        // This shows the reply bar again even after handleStyle50 hid it.
        replyBar.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
    }

    public void setReplyHint(String hint) {
        replyInput.setHint(hint);
    }

    public void setReplyText(String text) {
        replyInput.setText(text);
        // The caret is moved to the end of the new text and the input takes focus, so the user can
        // keep typing after it.
        replyInput.setSelection(replyInput.getText().length());
        replyInput.requestFocus();
    }

    public void clearReplyInput() {
        replyInput.setText("");
    }

    /**
     * Back to a new comment on the page: the reply target and input are cleared.
     */
    public void bindReplyState(ReplyState state) {
        // The state is reset first, so the URL and hint read next are its values after the reset.
        state.reset();
        setReplyAction(state.getUrl());
        replyInput.setHint(state.getReplyName());
        replyInput.setText("");
    }

    public void setVoteUrl(String url) {
        voteUrl = url;
    }

    public void setUpVoted(boolean upVoted) {
        upvoteView.setText(upVoted ? R.string.style_upvoted : R.string.style_upvote);
        upvoteView.setSelected(upVoted);
    }

    public void setButtonAction(String action) {
        // Read when the Style10 button is tapped, so it may be set before or after showStyle10.
        buttonAction = action;
    }

    public void setAddCommentButton(String text, View.OnClickListener listener) {
        addCommentView.setText(text);
        // This replaces any earlier listener on the view, including the one set by showStyle10.
        addCommentView.setOnClickListener(listener);
        addCommentView.setVisibility(View.VISIBLE);
    }

    /**
     * Filter page (Style50): the list takes the whole screen, without bottom bars.
     */
    public void handleStyle50() {
        bottomItems.setVisibility(View.GONE);
        replyBar.setVisibility(View.GONE);
    }

    /**
     * Button page (Style10): one button running the page's button action.
     */
    public void showStyle10() {
        addCommentView.setVisibility(View.VISIBLE);
        // The title is copied at call time; a later setTitle does not change the button text.
        addCommentView.setText(title);
        addCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty action makes the tap do nothing.
                if (!TextUtils.isEmpty(buttonAction)) {
                    activity.executeNdAction(buttonAction);
                }
            }
        });
    }

    public void showDefault() {
        addCommentView.setVisibility(View.GONE);
    }
}
