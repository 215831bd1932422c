/*
 * Builds the bookshelf pop-up menu from the common_menu_bookshelf layout and wires its entries
 * when BaseWindow binds the view holder. Tapping the backdrop only dismisses; the other three
 * entries ask the parent Changdu activity to open the book store, open the file browser for
 * importing books, or open a lazy book search web page. Each of those three is throttled through
 * AppUtil.isClickAllowed keyed on the tapped view's hash code, and every handler ends by reporting
 * the click to the Sensors Data tracker.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.AppConstants;
import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.UrlUtil;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.frame.window.BaseWindow;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookShelfMenuWindow extends BaseWindow<BookShelfMenuWindow.BookShelfMenuViewHolder> {
    public BookShelfMenuWindow(Context context) {
        super(context);
    }

    @Override
    protected BookShelfMenuViewHolder createViewHolder() {
        return new BookShelfMenuViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.common_menu_bookshelf, null);
    }

    /**
     * Inner rather than static, so its handlers can reach the enclosing window's dismiss() and
     * mContext.
     */
    public class BookShelfMenuViewHolder implements BaseWindow.ViewHolderBinder {

        @Override
        public void bind(View contentView) {
            // A tap on the content view outside the entries closes the menu and does nothing else.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            final ViewGroup mainLayout = (ViewGroup) contentView
                    .findViewById(R.id.common_main);
            mainLayout.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // dismiss runs before the throttle check, so the menu closes even when a rapid
                    // repeat tap is rejected, unlike the other two entries, which dismiss only on
                    // an allowed click.
                    dismiss();
                    if (AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                        // mContext may not be the Activity itself, so the hosting Activity is
                        // resolved first; the book store opens only when that activity is embedded
                        // in a Changdu parent, otherwise the tap just closes the menu.
                        Activity activity = ActivityUtil.findActivity(mContext);
                        if (activity != null) {
                            Activity parent = activity.getParent();
                            if (parent != null && parent instanceof Changdu) {
                                ((Changdu) parent).openBookStoreNow();
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            mainLayout.findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                        dismiss();
                        // 导入书籍
                        Intent i = new Intent(mContext, FileBrowser.class);
                        mContext.startActivity(i);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            View lazyView = mainLayout.findViewById(R.id.lazy_book);
            // The entry appears only when the show_lazy_search_book resource flag is true, and its
            // red_layer badge follows AppUtil.isLazySearchEnabled at bind time.
            lazyView.setVisibility(ResourceUtil.getBoolean(R.bool.show_lazy_search_book) ? View.VISIBLE : View.GONE);
            lazyView.findViewById(R.id.red_layer).setVisibility(AppUtil.isLazySearchEnabled() ? View.VISIBLE : View.GONE);

            lazyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (AppUtil.isClickAllowed(v.hashCode(), 2000)) {
                        dismiss();
                        Intent intent = new Intent(mContext, ShowInfoBrowserActivity.class);
                        // The web page is opened with the slide_to_exit and
                        // layout_to_refresh_enable extras both set to false.
                        intent.putExtra("slide_to_exit", false);
                        intent.putExtra("layout_to_refresh_enable", false);
                        intent.putExtra("code_visit_url", UrlUtil.getUrl(AppConstants.URL_LAZY_FIND_BOOK));
                        Analytics.onEvent(mContext, "10045", "书架_懒人找书");
                        mContext.startActivity(intent);
                        // The flag is cleared and, when the menu sits on a BookShelfActivity, the
                        // shelf is refreshed; the badge below is then re-evaluated from
                        // isLazySearchEnabled rather than hidden directly.
                        AppUtil.setLazyBook(false);
                        if (mContext instanceof BookShelfActivity) {
                            ((BookShelfActivity) mContext).refreshShelf(true);
                        }
                        v.findViewById(R.id.red_layer).setVisibility(AppUtil.isLazySearchEnabled() ? View.VISIBLE : View.GONE);
                    }
                    // The click is reported whether or not the throttle allowed it.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
