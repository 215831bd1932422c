/*
 * Renders one form row as a horizontally paged grid of user entries, each cell showing an avatar,
 * account name, HTML stat line and level badge. createView creates or reuses a PagerLayout tagged
 * with a PagerHolder. bindData then passes the form's items to HeroPagerAdapter, which slices them
 * into pages of rows times columns and hands each slice to a HeroGridAdapter inside an
 * ExpandableHeightGridView. The row count (one or two) chosen in bindData sets both the page size
 * and the pager height computed by setItemHeight. Tapping an avatar may dispatch a user-message
 * action for that entry.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import changdu.android.support.v4.view.PagerAdapter;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageSize;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style10;
import com.tormelin.zone.adapter.BaseAdapter2;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.StyleHeroView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class Style10Creator extends BaseDividerCreator<FormItem> {
    public static final String TAG = "com.tormelin.zone.adapter.creator.l";
    private static final boolean DEBUG = false;
    /**
     * Last FormItem bound by this creator; bindData compares by reference, so binding the same
     * instance again skips all rebuilding and layout work.
     */
    private FormItem data;

    /**
     * Cell height for each grid entry: 85dp converted to pixels and rounded to the nearest pixel
     * by adding 0.5 before truncation, e.g. 85dp at density 1.5 is 127.5 and becomes 128.
     */
    private int getItemWidth(Context context) {
        double width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, context.getResources().getDisplayMetrics());
        return (int) (width + 0.5);
    }

    /**
     * Top padding applied to each page's grid, 15dp rounded the same way as getItemWidth.
     */
    private int getGridSpacing(Context context) {
        double space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        return (int) (space + 0.5);
    }

    @Override
    public View createView(Context context, IDrawablePullover iDrawablePullover, FormItem formItem, View convertView, ViewGroup itemViewGroup) {
        PagerHolder vh;
        // A new pager is built when there is nothing to reuse or the recycled view's tag is not an
        // ItemHolder; otherwise its PagerHolder gives back the existing pager and adapter.
        if (convertView == null || (!(convertView.getTag() instanceof ItemHolder))) {
            convertView = new PagerLayout(context);
            PagerLayout pager = (PagerLayout) convertView;
            pager.setOnPagerChangedListener(pageListener);

            HeroPagerAdapter adapter = new HeroPagerAdapter(context, iDrawablePullover);
            pager.setAdapter(adapter);

            vh = new PagerHolder();
            vh.pager = pager;
            vh.adapter = adapter;
            // The holder is stored as the tag so the reuse branch can recover the pager and its
            // adapter without searching.
            convertView.setTag(vh);
        } else {
            vh = (PagerHolder) convertView.getTag();
        }

        bindData(vh, formItem, iDrawablePullover, context);
        return convertView;
    }

    protected void bindData(PagerHolder vh, FormItem data, IDrawablePullover puller, Context context) {
        // Work happens only when a different FormItem arrives; see the data field.
        if (this.data != data) {
            this.data = data;

            ArrayList<PortalItem_Style10> items = (ArrayList<PortalItem_Style10>) data.items;
            vh.pager.setOnClickListener(null);

            // rowCol is the column count, and the grid wraps to a second row only when there are
            // more items than columns, e.g. rowCol 4 with 6 items gives 2 rows and pages of 8,
            // while 4 items give 1 row and pages of 4.
            int size = this.data.form.rowCol;
            int row = items.size() > size ? 2 : 1;

            vh.adapter.setData(row, size, items);

            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) vh.pager.getLayoutParams();

            // A pager not yet attached has no layout params, so full-width list params are created
            // before the height is filled in.
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }

            setItemHeight(layoutParams, context, size, row);

            // Params are set back on the pager even when they were already attached, so the new
            // height takes effect.
            vh.pager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Computes the pager height from the row count only; numColumns does not affect the result.
     */
    public void setItemHeight(ViewGroup.LayoutParams layoutParams, Context context, int numColumns, int gridRowCount) {
        // rows of 85dp separated by 25dp; a single row gets an extra 15dp
        double itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, context.getResources().getDisplayMetrics());
        itemWidth = (int) (itemWidth + 0.5);

        double space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        space = (int) (space + 0.5);

        // Worked example at density 2: itemWidth 170 and space 50, so two rows give 170*2 + 50 =
        // 390 pixels, while one row gives 170 plus the 30-pixel padding below, 200 pixels.
        int gridHeight = (int) (itemWidth * gridRowCount  + space * (gridRowCount - 1));

        int outerPaddingY = 0;

        if (gridRowCount == 1) {
            double outerSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
            outerPaddingY = (int) (outerSpace + 0.5);
        }

        layoutParams.height = gridHeight + outerPaddingY;
    }

    /**
     * Page changes are received but not acted on.
     */
    private PagerLayout.OnPagerChangedListener pageListener = new PagerLayout.OnPagerChangedListener() {

        @Override
        public void onPagerChanged(int position) {
        }
    };

    /**
     * Splits the item list into pages of rows times columns entries and keeps a pool of grid views
     * removed from the pager so that later pages reuse them.
     */
    private class HeroPagerAdapter extends PagerAdapter {

        private Context context;

        private ArrayList<PortalItem_Style10> items = new ArrayList<>();

        private int rows;
        private int columns;

        /**
         * Grid views detached by destroyItem, each still carrying its GridHolder tag;
         * instantiateItem takes from the end of this list.
         */
        private List<ExpandableHeightGridView> recycled = new ArrayList<>(2);

        /**
         * Number of real items before setData appends a filler entry; getCount uses this so a
         * filler never creates an extra page.
         */
        private int itemCount;

        private IDrawablePullover imageLoader;

        public HeroPagerAdapter(Context context, IDrawablePullover imageLoader) {
            this.context = context;
            this.imageLoader = imageLoader;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only grid views are detached and pooled, matching what instantiateItem returns as
            // the page key.
            if (object != null && (object instanceof ExpandableHeightGridView)) {
                container.removeView((ExpandableHeightGridView) object);
                recycled.add((ExpandableHeightGridView) object);
            }
        }

        @Override
        public int getCount() {
            if (itemCount == 0) {
                return 0;
            } else {
                // Ceiling division of itemCount by page size, e.g. 7 items in pages of 4 give 7 /
                // 4 + 1 = 2 pages, and 8 items give exactly 2.
                return itemCount % (rows * columns) == 0 ? itemCount / (rows * columns) : itemCount / (rows * columns) + 1;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridHolder vh;
            // A pooled grid is reused with its adapter; only a new grid gets the top padding and a
            // fresh HeroGridAdapter.
            if (recycled.size() > 0) {
                ExpandableHeightGridView o = recycled.remove(recycled.size() - 1);
                vh = (GridHolder) o.getTag();
            } else {
                ExpandableHeightGridView exp = new ExpandableHeightGridView(context);
                exp.setPadding(0, getGridSpacing(context), 0, 0);

                HeroGridAdapter adapter = new HeroGridAdapter(context);
                exp.setAdapter(adapter);

                vh = new GridHolder();
                vh.gridView = exp;
                vh.adapter = adapter;
                exp.setTag(vh);
            }
            container.addView(vh.gridView);

            // Each page shows its own slice of items, e.g. page 1 with pages of 4 and 7 items
            // shows indices 4 to 6; the upper bound is clamped to the list size, so the last page
            // may be short.
            vh.adapter.setDataArray(items.subList(columns * rows * position,
                    Math.min(columns * rows * (position + 1), items.size())));
            // Columns are set on every instantiation because a pooled grid may come from an
            // earlier binding with a different column count.
            vh.gridView.setNumColumns(columns);
            return vh.gridView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Replaces the items wholesale and refreshes the pager; rows and columns are stored first
         * because getCount and instantiateItem depend on them.
         */
        public void setData(int rows, int columns, ArrayList<PortalItem_Style10> items) {
            this.rows = rows;
            this.columns = columns;

            this.items.clear();

            this.items.addAll(items);
            this.itemCount = this.items.size();

            // When the list does not fill one page, one new PortalItem_Style10 is appended as an
            // extra cell, e.g. 1 row of 4 columns with 3 items becomes 4 entries while itemCount
            // stays 3; with no items itemCount is 0, so no page is shown.
            if (this.items.size() < rows * columns) {
                PortalItem_Style10 portalItem_style10 = ProtocolData.getInstance().new PortalItem_Style10();

                this.items.add(portalItem_style10);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager destroy and re-instantiate all pages
            // after notifyDataSetChanged, so existing pages pick up the new slices instead of
            // keeping stale data.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid view itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        private class GridHolder {
            private ExpandableHeightGridView gridView;
            private HeroGridAdapter adapter;
        }

        /**
         * Binds one page's slice of entries to cells inflated from style_hero_view.
         */
        private class HeroGridAdapter extends BaseAdapter2<PortalItem_Style10> {
            public HeroGridAdapter(Context context) {
                super(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HeroItemHolder vh;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.style_hero_view, null);
                    vh = new HeroItemHolder();
                    vh.bindViews(convertView);
                    // Cell height is fixed at the 85dp item size that setItemHeight assumes per
                    // row.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT,
                            getItemWidth(context)));
                    convertView.setTag(vh);
                } else {
                    vh = (HeroItemHolder) convertView.getTag();
                }

                PortalItem_Style10 data = getItem(position);

                vh.userAccount.setText(R.string.waiting_for_you);

                // The hint badge is always reset to the NONE style and hidden, so a reused cell
                // never shows a badge left from its previous entry.
                StyleHeroView.HeroStyle style = StyleHeroView.HeroStyle.NONE;
                int backgroundRes = StyleHeroView.HeroStyle.getBackgroundRes(style);
                vh.hint.setBackgroundResource(backgroundRes);
                vh.hint.setTextColor(context.getResources().getColor(StyleHeroView.HeroStyle.getTextColorRes(style)));
                vh.hint.setVisibility(View.INVISIBLE);
                vh.hint.setText("");

                // An entry counts as a real user only when userAccount is non-empty; an entry with
                // an empty account shows the waiting text and its avatar is not clickable.
                boolean hasAccount = !TextUtils.isEmpty(data.userAccount);

                ImageSize imageSize = BitmapUtil.getImageSize(R.drawable.avater_bg);
                imageSize.height = (imageSize.height - AppUtil.dpToPxRounded(1));
                imageSize.width = (imageSize.width - AppUtil.dpToPxRounded(1));

                vh.avatar.setHeadUrl(data.img);
                vh.avatar.setVip(data.isVip == 1, data.headFrameUrl);
                vh.avatar.setOnClickListener(clickListener);
                // The entry is stored on the avatar so the shared clickListener can tell which
                // user was tapped.
                vh.avatar.setTag(data);
                vh.avatar.setClickable(hasAccount);

                vh.userAccount.setText(
                        hasAccount ?
                                data.userAccount
                                :
                                context.getString(R.string.waiting_for_you)
                );

                vh.formatHello.setVisibility(View.GONE);

                // HTML stat text becomes a spannable with a link movement method so embedded links
                // respond to taps; an Error thrown while setting the movement method is printed
                // and the text stays set.
                if (!TextUtils.isEmpty(data.statInfo)) {
                    SpannableStringBuilder spannableStringBuilder = HtmlWrapper.fromHtml(context, data.statInfo);
                    SpannableString span = HtmlWrapper.toSpannable(context, spannableStringBuilder);
                    vh.statInfo.setText(span);
                    try {
                        vh.statInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                } else {
                    // Empty stat info clears the text so a reused cell does not show the previous
                    // entry's line.
                    vh.statInfo.setText("");
                }

                // The level badge is hidden when there is no image URL, but the loader is still
                // called with that value.
                vh.level.setVisibility(TextUtils.isEmpty(data.heroLevelImg) ? View.GONE : View.VISIBLE);
                imageLoader.pullForImageView(data.heroLevelImg, vh.level);

                return convertView;
            }

            /**
             * One listener serves all avatars in this grid and reads the tapped entry from the
             * view tag.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PortalItem_Style10 tag = (PortalItem_Style10) v.getTag();

                    // Taps are throttled through AppUtil.isClickAllowed, keyed by
                    // CLICK_REQUEST_CODE; only a parsed action named readusermessage is
                    // dispatched, passing the entry's href and image URL.
                    if (AppUtil.isClickAllowed(CLICK_REQUEST_CODE, 1000)) {
                        if (!TextUtils.isEmpty(tag.userNameHref)) {
                            Activity activity = (Activity) v.getContext();
                            if (activity != null && !TextUtils.isEmpty(tag.userNameHref)) {
                                NdActionBase.NdActionUrl ndUri = NdActionBase.NdActionUrl.parse(tag.userNameHref);
                                if (ndUri != null && "readusermessage".equals(ndUri.getAction())) {
                                    NdActionDispatcher.dispatch(activity, tag.userNameHref, tag.img);
                                }
                            }
                        }
                    }

                    // Click tracking runs for every tap, including throttled ones and ones with no
                    // action.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };

            /**
             * Key that identifies this listener's taps to the click throttle.
             */
            protected final static int CLICK_REQUEST_CODE = 21234356;

            private class HeroItemHolder {
                private TextView hint;
                private UserHeadView avatar;
                private TextView userAccount;
                private TextView formatHello;
                private TextView statInfo;
                private ImageView level;

                public void bindViews(View cv) {
                    hint = (TextView) cv.findViewById(R.id.hint);
                    avatar = (UserHeadView) cv.findViewById(R.id.avatar);
                    userAccount = (TextView) cv.findViewById(R.id.userAccount);
                    formatHello = (TextView) cv.findViewById(R.id.formatHello);
                    statInfo = (TextView) cv.findViewById(R.id.statInfo);
                    level = (ImageView) cv.findViewById(R.id.level);
                }
            }
        }
    }

    /**
     * Stored as the pager's tag so createView can recover the pager and its adapter on reuse.
     */
    public class PagerHolder implements ItemHolder {
        private PagerLayout pager;
        public HeroPagerAdapter adapter;
    }
}
