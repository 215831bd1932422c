/*
 * Fills the bookshelf's sign panel from a protocol response and routes its clicks. bind shows
 * either the first recommended book or, when there are no books, the first ad banner. It then sets
 * the title, the sign or task button, the count digits drawn as image levels, and a unit image
 * from the sign info. Each clickable view carries its data object as the view tag, and onClick
 * reads it back: the sign and task buttons open a stored action or the sign activity, and the book
 * panel and banner run their links through the activity.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.Analytics;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.analytics.EventLogger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.CoverLoader;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.SignEntryHelper;
import com.tormelin.mainutil.tutil.CommonUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sign.NewSignActivity;
import com.tormelin.storage.AppStorage;
import com.tormelin.zone.ndaction.NdActionBase;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SignPanel implements View.OnClickListener {
    public View panel;
    TextView bookNameView;
    RoundedImageView bookCoverView;
    ImageView onesView;
    ImageView tensView;
    ImageView unitView;
    private BookShelfActivity activity;
    TextView bookDescView;
    View bookPanel;
    View adPanel;
    ImageView bannerView;
    TextView titleView;
    TextView signButton;
    TextView taskButton;

    /**
     * Starts hidden; only bind makes it visible.
     */
    public SignPanel(BookShelfActivity activity) {
        panel = activity.findViewById(R.id.sign_panel);
        panel.setVisibility(View.GONE);
        this.activity = activity;
        bookNameView = panel.findViewById(R.id.bookName);
        bookDescView = panel.findViewById(R.id.bookDesc);

        bookDescView = panel.findViewById(R.id.bookDesc);
        bookCoverView = panel.findViewById(R.id.bookCover);
        bookPanel = panel.findViewById(R.id.panel_book);
        adPanel = panel.findViewById(R.id.panel_ad);

        onesView = panel.findViewById(R.id.num);
        tensView = panel.findViewById(R.id.num10);
        unitView = panel.findViewById(R.id.unit);
        bannerView = panel.findViewById(R.id.banner);

        titleView = panel.findViewById(R.id.action_title);
        signButton = panel.findViewById(R.id.action_sign);
        taskButton = panel.findViewById(R.id.action_task);
    }

    public void bind(ProtocolData.Response_3525 response_3525) {
        panel.setVisibility(View.VISIBLE);

        // Book and ad are exclusive: books win, and the ad shows only when there are no books and
        // at least one ad.
        boolean showBooks = response_3525.books != null && response_3525.books.size() > 0;
        bookPanel.setVisibility(showBooks ? View.VISIBLE : View.GONE);

        if (showBooks) {
            // The action name of the first book's link is stored for click tracking; a failure
            // here is printed and does not stop the book from binding.
            try {
                String nextAction = NdActionBase.getActionName(response_3525.books.get(0).link);
                if (!TextUtils.isEmpty(nextAction)) {
                    bookPanel.setTag(R.id.style_click_track_position, nextAction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ProtocolData.Book bookInfo = response_3525.books.get(0);
            bookNameView.setText(bookInfo.bookName);

            bookDescView.setText(bookInfo.introduction);

            CoverLoader.loadCover(bookCoverView, bookInfo.cover);
            bookPanel.setOnClickListener(this);
            // The plain view tag holds the Book for onClick, separate from the keyed tracking tag
            // set above.
            bookPanel.setTag(bookInfo);
        }

        boolean showAd = !showBooks && response_3525.adInfos != null && response_3525.adInfos.size() > 0;
        adPanel.setVisibility(showAd ? View.VISIBLE : View.GONE);

        if (showAd) {
            ProtocolData.AdInfo ad = response_3525.adInfos.get(0);
            DrawablePulloverHolder.getPullover().pullForImageView(ad.imgUrl, bannerView);
            bannerView.setOnClickListener(this);
            bannerView.setTag(ad);
        }

        if (response_3525.signInfo != null) {
            // A signed user sees the reward task title. An unsigned user sees the sign title when
            // num is positive and the continue title when num is 0 or less.
            int titleResId = R.string.title_sign_x;

            if (response_3525.signInfo.isSigned) {
                titleResId = R.string.title_reward_task;
            } else {
                if (response_3525.signInfo.num > 0)
                    titleResId = R.string.title_sign_x;
                else
                    titleResId = R.string.title_continue_sign;
            }

            titleView.setText(ResourceUtil.getString(titleResId));

            // Exactly one of the two buttons is visible: sign before signing, task after; both
            // carry the same SignItem tag.
            signButton.setVisibility(response_3525.signInfo.isSigned ? View.GONE : View.VISIBLE);
            taskButton.setText(ResourceUtil.getString(response_3525.signInfo.isTaskFinish ? R.string.title_to_see : R.string.title_execute_task));
            taskButton.setVisibility(response_3525.signInfo.isSigned ? View.VISIBLE : View.GONE);
            taskButton.setOnClickListener(this);
            signButton.setOnClickListener(this);
            taskButton.setTag(response_3525.signInfo);
            signButton.setTag(response_3525.signInfo);

            // num is drawn as two digit images by level. For example, 27 gives tens level 2 and
            // ones level 7, and 127 also gives tens level 2, dropping the hundreds. Below 10 the
            // tens image is hidden.
            boolean showTens = response_3525.signInfo.num / 10 > 0;
            tensView.setVisibility(showTens ? View.VISIBLE : View.GONE);

            if (showTens) {
                tensView.setImageLevel(response_3525.signInfo.num / 10 % 10);
            }
            onesView.setImageLevel(response_3525.signInfo.num % 10);

            // Signed uses the piece image. Unsigned with num above 1 looks up style_days by name
            // and falls back to the day image when that id is 0.
            int unitResId = R.drawable.style_day;

            if (response_3525.signInfo.isSigned) {
                unitResId = R.drawable.style_piece;
            } else {
                if (response_3525.signInfo.num > 1) {
                    int id = ResourceUtil.getDrawableId("style_days");
                    if (id == 0) {
                        unitResId = R.drawable.style_day;
                    } else {
                        unitResId = id;
                    }
                } else {
                    unitResId = R.drawable.style_day;

                }
            }

            unitView.setImageResource(unitResId);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rejected clicks are still reported to tracking before returning.
        if (!CommonUtil.checkClickInterval(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.action_sign:
            case R.id.action_task: {
                SignEntryHelper.onSignEntryClick();
                Analytics.trackClick(20050000L);

                String action = null;

                // The tag is the SignItem set in bind. The logged result is 0 when unsigned, 1
                // when signed and 2 when signed with the task finished.
                ProtocolData.SignItem signInfo = (ProtocolData.SignItem) v.getTag();
                String result = "0";
                if (signInfo.isSigned) {
                    result = "1";
                    if (signInfo.isTaskFinish)
                        result = "2";
                }

                EventLogger.log("ShelfSign", result);

                // Task clicks read the task action key and sign clicks read the general one. An
                // empty stored value falls back to starting the sign activity, and on that path
                // the check_in event is sent only for the sign button.
                if (v.getId() == R.id.action_task)
                    action = AppStorage.getInstance().getString("POINT_CENTER_TASK_ACTION", "");
                else
                    action = AppStorage.getInstance().getString("POINT_CENTER_ACTION", "");

                if (!StringUtil.isEmpty(action))
                    activity.executeNdAction(action);
                else {
                    NewSignActivity.start(activity, 1001, v.getId() == R.id.action_task, false, 20050000L);

                    if (v.getId() == R.id.action_sign)
                            AnalyticsManager.getInstance().onEvent(v.getContext(), "check_in", null);
                }
                break;
            }
            // Book and banner clicks log their id or link and hand the link to the activity to
            // run.
            case R.id.panel_book: {
                ProtocolData.Book book = (ProtocolData.Book) v.getTag();
                EventLogger.logDetail("ShelfAd", "Book", book.bookId);
                activity.executeNdAction(book.link);
            }
            break;
            case R.id.banner: {
                ProtocolData.AdInfo ad = (ProtocolData.AdInfo) v.getTag();
                EventLogger.logDetail("ShelfAd", "Ad", ad.linkUrl);
                activity.executeNdAction(ad.linkUrl);
            }
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
