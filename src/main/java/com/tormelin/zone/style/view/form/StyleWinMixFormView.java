/*
 * Renders a mixed list form as one vertical container. setData adds optional chips for the
 * selected search filters and a caption row, then one row per portal item; when there are no rows
 * to show it builds an empty-chapter screen or an error screen instead. createItemView fills each
 * row from one of three inflated layouts, chosen by the item's right model and whether it has
 * right-side content, and takes images from a drawable cache or pulls them asynchronously. The
 * update mode decides whether the container is rebuilt, appended to or trimmed. onDataComplete
 * must follow setData: it hands paging info to a paging view, shows the filter guide and resets
 * the mode to NONE. Package-level static helpers take the form view as an argument to update a
 * row's counts, title colour and press state, and findTouchTarget maps a touch to a chip, a row or
 * a row's right-side text or button.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.log.ErrorLogger;
import com.tormelin.common.ImageCache;
import com.tormelin.common.RequestManager;
import com.tormelin.common.ScreenInfo;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.common.guide.GuideKey;
import com.tormelin.common.view.FlowLayout;
import com.tormelin.common.view.ILinearLayout;
import com.tormelin.common.view.OnDispatchSetPressedListener;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.common.view.TitleTextView;
import com.tormelin.database.DbManager;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.BitFlag;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.ValueUtil;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.ItemViewTag;
import com.tormelin.zone.style.view.LoadState;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.UpdateMode;

import java.io.Serializable;

/**
 * A FormView for the WIN_MIX style. One instance keeps its container and paging state across
 * setData calls, so later appends and removals work on the rows already shown.
 */
public class StyleWinMixFormView extends FormView {

    /**
     * Vertical container for the chips, caption and item rows, or for the empty or error screen.
     * It is recreated on each NONE update and reused for APPEND and REMOVE, so it must survive
     * between setData calls.
     */
    private LinearLayout contentLayout;

    /**
     * Kept so later appends can check whether the chip layout is a child of contentLayout and
     * leave it out of the row count.
     */
    private View searchFilterLayout;
    /**
     * Kept for the same reason as the chip layout: an append leaves the caption row out of the row
     * count only when it is still a child of contentLayout.
     */
    private View subCaptionView;

    /**
     * cancelRequests cancels whatever RequestManager holds under this tag.
     */
    String requestTag;
    /**
     * Square size in pixels for subtitle icons. It is read from a dimension at the start of every
     * setData call.
     */
    int iconSize;

    /**
     * Set to true at the start of each findTouchTarget call, and to false only when the touch
     * lands on a row's right-side text or button.
     */
    boolean touchHit;

    /**
     * Paging state, created at most once between resets: on the first data whose record count
     * exceeds the number of items received. It stays null when everything fits, and onDataComplete
     * reports that as having no further page.
     */
    private PageInfo pagingInfo;

    /**
     * Limits the single-item animation to one scheduling per setData call; resetState and setData
     * both clear it.
     */
    private boolean animationPlayed;
    /**
     * Time the animation was last scheduled. It is never reset, so the one-second throttle also
     * spans resets and new data.
     */
    private long lastAnimTime = 0L;

    public StyleWinMixFormView(Context context) {
        super(context);
    }

    public StyleWinMixFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.WIN_MIX;
    }

    @Override
    public final void resetState() {
        super.resetState();

        // Dropping the paging state lets the next data start paging again from its own
        // item_list_index.
        pagingInfo = null;

        animationPlayed = false;

        // After a reset, the guide in onDataComplete is shown only if a later createFilterView
        // call sets this again.
        firstFilterView = null;
    }

    @Override
    public final <E> void setData(E data, Bundle extras) {
        super.setData(data, extras);

        // Cleared so the data just set may schedule the single-item animation once more, still
        // subject to the one-second throttle.
        animationPlayed = false;

        // Read before either branch below, so createItemView has the size before any row is built.
        iconSize = (int) getResources().getDimension(R.dimen.store_zone_book_border);
        View portalItemView = null;
        if (data != null) {
            if (data instanceof ProtocolData.PortalForm) {
                ProtocolData.PortalForm portalForm = (ProtocolData.PortalForm) data;

                // A full update throws away the old container; APPEND and REMOVE keep working on
                // the one already on screen.
                if (UpdateMode.NONE == updateMode) {
                    contentLayout = null;
                }
                if (contentLayout == null) {
                    contentLayout = new ILinearLayout(getContext());
                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                }

                // Chips are built only on a full update and only when the search_filter argument
                // is true. The args_filter argument must be an NdSearchFilterData with at least
                // one filter, otherwise no chip layout is added.
                if (UpdateMode.NONE == updateMode && getBooleanArg("search_filter", false)) {
                    searchFilterLayout = null;

                    Serializable filter = getSerializableArg("args_filter");
                    if (filter != null && filter instanceof NdSearchFilterData) {
                        NdSearchFilterData searchFilter = (NdSearchFilterData) filter;
                        if (searchFilter.searchFilters != null && !searchFilter.searchFilters.isEmpty()) {
                            // Only filters matching this form's show-form name produce chips. A
                            // layout that ends up with no chips is still added, but hidden.
                            searchFilterLayout = createFilterView(searchFilter,
                                    NdDataConst.ShowFormName.toShowFormName(portalForm.formName));
                            addItemView(contentLayout, searchFilterLayout);
                        }
                    }
                }

                if (UpdateMode.NONE == updateMode) {
                    // Cleared so createCaptionView builds a new row. With an empty subCaption it
                    // returns null, and addItemView then adds nothing.
                    subCaptionView = null;
                    subCaptionView = createCaptionView(subCaptionView, portalForm.subCaption);
                    addItemView(contentLayout, subCaptionView);
                }
                // Rows are built only for a non-empty WIN_MIX list with extras present. Any other
                // case falls through: modelCode 2 shows the empty-chapter view, and everything
                // else shows the error view with the caption.
                if (portalForm != null && portalForm.style == NdDataConst.FormStyle.WIN_MIX.value
                        && portalForm.dataItemList != null && !portalForm.dataItemList.isEmpty()
                        && extras != null) {
                    int dataSize = portalForm.dataItemList.size();
                    int base = 0;
                    // Paging starts only when the server reports more records than arrived. For
                    // example, 20 items out of 57 records gives page 1, page size 20, record count
                    // 57, and an item index from extras item_list_index (0 when absent). Later
                    // calls keep the existing object until resetState.
                    if (portalForm.recordCount > dataSize) {
                        if (pagingInfo == null) {
                            base = extras.getInt("item_list_index", 0);
                            pagingInfo = new PageInfo();
                            pagingInfo.itemIndex = base;
                            pagingInfo.pageIndex = 1;
                            pagingInfo.pageSize = dataSize;
                            pagingInfo.recordNum = (int) portalForm.recordCount;
                            pagingInfo.ndAction = portalForm.listButtonAction;
                            pagingInfo.formView = this;
                        }
                    }

                    // REMOVE only trims rows from the existing container and builds nothing new.
                    if (UpdateMode.REMOVE == updateMode) {
                        removeItems(contentLayout);
                    } else {
                        boolean existSearchFilter, existSubCaption;
                        // Counts what the container already holds so that only new items are
                        // built. For example, if the chips, the caption and 10 rows give a count
                        // of 12, base ends at 10, and an appended list of 20 builds items 10 to
                        // 19.
                        base = getItemCount(contentLayout);
                        // This runs before base is reduced for the chip and caption views, so base
                        // - 1 still indexes the last child, the row built earlier as the last
                        // item. The 0 passed with the divider id equals View.VISIBLE, as more rows
                        // now follow that row.
                        if (UpdateMode.APPEND == updateMode
                                && portalForm.dataItemList.size() > base) {
                            setChildViewDriver(contentLayout, base - 1, R.id.separate_line_horizontal, 0);
                        }
                        existSearchFilter = searchFilterLayout != null
                                && contentLayout.indexOfChild(searchFilterLayout) != -1;
                        if (existSearchFilter) {
                            base--;
                        }

                        existSubCaption = subCaptionView != null
                                && contentLayout.indexOfChild(subCaptionView) != -1;
                        if (existSubCaption) {
                            base--;
                        }

                        ProtocolData.PortalItem_BaseStyle portalItem_baseStyle;
                        // Null items produce no row. Every other item must be a PortalItem_Style4,
                        // since the cast throws otherwise. isLastItem's result becomes
                        // createItemView's hideDivider flag.
                        for (int loop = base; loop < dataSize; loop++) {
                            portalItem_baseStyle = portalForm.dataItemList.get(loop);
                            if (null != portalItem_baseStyle) {
                                portalItemView = createItemView(
                                        (ProtocolData.PortalItem_Style4) portalItem_baseStyle,
                                        isLastItem(loop, dataSize));
                                addItemView(contentLayout, portalItemView);
                                // 只有一条数据时，1秒内最多延迟触发一次
                                if (modelCode == 3 && onlyOne && loop == 0 && dataSize == 1
                                        && !animationPlayed) {
                                    // Reached only when modelCode is 3, onlyOne is set, and the
                                    // list holds exactly one item that is the first built; the
                                    // clock check keeps repeated calls from restarting the
                                    // animation.
                                    if (System.currentTimeMillis() - lastAnimTime > 1000L) {
                                        animationPlayed = true;
                                        if (portalItemView != null) {
                                            // The tag marks the row before ItemAnimationRunnable
                                            // runs it 300 ms later.
                                            portalItemView.setTag(new ItemViewTag(true));
                                            postDelayed(new ItemAnimationRunnable(this, portalItemView), 300L);
                                        }
                                        // Stamped even when no view was built, so a second call
                                        // within one second schedules nothing.
                                        lastAnimTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    }

                } else if (modelCode == 2) {
                    // The empty-chapter screen gets a fixed height: screen height minus status bar
                    // minus 95dp, or, when getStyleLayout returns a layout, that layout's height
                    // minus 16dp. Example at density 3 with a 1920 px screen and 72 px status bar:
                    // 1920 - 72 - 285 = 1563 px; a 1600 px StyleLayout instead gives 1600 - 48 =
                    // 1552 px.
                    if (contentLayout != null) {
                        int totalHeight = getResources().getDisplayMetrics().heightPixels
                                - StatusBarUtil.getStatusBarHeight(getHostActivity())
                                - DensityUtil.dipToPx(95f);
                        int limitHeight = totalHeight;
                        StyleLayout styleLayout = getStyleLayout();
                        if (styleLayout != null) {
                            int mixHeight = styleLayout.getHeight();
                            limitHeight = mixHeight - DensityUtil.dipToPx(16f);
                        }
                        RelativeLayout mainLayout = new RelativeLayout(getContext());

                        contentLayout.addView(mainLayout, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, limitHeight));

                        LinearLayout subLayout = new LinearLayout(getContext());
                        // This fixed id ties subLayout to the RelativeLayout.BELOW rule of the
                        // tips text further down, so both places must use the same value.
                        subLayout.setId(19890927);
                        subLayout.setOrientation(LinearLayout.VERTICAL);
                        subLayout.setGravity(Gravity.CENTER);
                        RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        subLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mainLayout.addView(subLayout, subLayoutParams);

                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(R.drawable.pic_no_content);

                        subLayout.addView(imageView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        TextView hint = new TextView(getContext());
                        hint.setGravity(Gravity.CENTER);
                        hint.setTextColor(getResources().getColor(R.color.common_hint));
                        hint.setTextSize(20);
                        hint.setText(R.string.readmall_em_more_chapter);
                        LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        hintLayoutParams.topMargin = DensityUtil.dipToPx(15f);
                        subLayout.addView(hint, hintLayoutParams);

                        TextView noMoreChapterTips = new TextView(getContext());
                        noMoreChapterTips.setGravity(Gravity.CENTER);
                        noMoreChapterTips.setTextColor(getResources().getColor(R.color.common_hint));
                        noMoreChapterTips.setTextSize(15);
                        noMoreChapterTips.setText(R.string.no_more_chapter_tips);
                        RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        tipsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        // With the image and hint block centred in mainLayout, the tips text sits
                        // 8dp below that block, horizontally centred, with 30dp side margins.
                        tipsLayoutParams.addRule(RelativeLayout.BELOW, 19890927);
                        tipsLayoutParams.topMargin = DensityUtil.dipToPx(8f);
                        tipsLayoutParams.leftMargin = tipsLayoutParams.rightMargin = DensityUtil.dipToPx(30f);
                        mainLayout.addView(noMoreChapterTips, tipsLayoutParams);
                    }

                } else {
                    // Error screen: the caption fills the emo_type_error string, and the error
                    // image's top margin depends on the shape of the caption.
                    if (contentLayout != null) {
                        int emoPadding = DensityUtil.dipToPx(60);
                        String usr = portalForm.caption;
                        // A caption containing a carriage return keeps only the text before it and
                        // uses a fixed 38dp margin; the regex is an escaped carriage return. If
                        // the split leaves one piece, as for a caption ending in \r (split drops
                        // trailing empty pieces), the caption stays whole and the margin stays
                        // 60dp.
                        if (!TextUtils.isEmpty(usr) && usr.contains("\r")) {
                            String[] chunk = usr.split("\\\r");
                            if (chunk != null && chunk.length > 1) {
                                usr = chunk[0];
                                emoPadding = DensityUtil.dipToPx(38);
                            }
                        } else {
                            // Otherwise the margin is a third of the height left after the status
                            // bar, the error image and 167dp, minus 10dp. Example at density 3:
                            // 1920 - 72 = 1848; 1848 - 300 (image) - 501 = 1047; 1047 / 3 = 349;
                            // 349 - 30 = 319 px.
                            final int lostWidth = 167;

                            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getHostActivity());
                            int contentHeight = getResources().getDisplayMetrics().heightPixels
                                    - statusBarHeight;

                            int emoHeight = ImageCache.getImageSize(R.drawable.ico_award_error).height;
                            int usableHeight = contentHeight - emoHeight - DensityUtil.dipToPx(lostWidth);
                            emoPadding = usableHeight / 3 - DensityUtil.dipToPx(10);
                        }

                        LinearLayout errorLayout = new LinearLayout(getContext());
                        errorLayout.setOrientation(LinearLayout.VERTICAL);

                        ImageView imageView = new ImageView(getContext());
                        imageView.setImageResource(R.drawable.ico_award_error);
                        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgLayout.gravity = Gravity.CENTER;
                        imgLayout.topMargin = emoPadding;
                        errorLayout.addView(imageView, imgLayout);

                        TextView tv = new TextView(getContext());
                        String text = getResources().getString(R.string.emo_type_error, usr);
                        tv.setText(text);
                        tv.setTextColor(getResources().getColorStateList(R.color.common_hint));
                        tv.setTextSize(20);

                        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        slp.gravity = Gravity.CENTER;
                        slp.topMargin = DensityUtil.dipToPx(13f);
                        slp.bottomMargin = DensityUtil.dipToPx(27.5f);
                        errorLayout.addView(tv, slp);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        contentLayout.addView(errorLayout, lp);
                    }
                }
                // Whichever branch ran, the container is the form's root view; it becomes the
                // content view only on a full update, below.
                portalItemView = contentLayout;

            } else if (data instanceof ProtocolData.PortalItem_Style4) {
                ProtocolData.PortalItem_Style4 protocol = (ProtocolData.PortalItem_Style4) data;
                // A single item is built on its own row. data_index and data_size from extras feed
                // isLastItem, and both are 0 when extras is null or lacks them.
                int dataIndex = 0;
                int dataSize = 0;
                if (extras != null) {
                    dataIndex = extras.getInt("data_index");
                    dataSize = extras.getInt("data_size");
                }

                portalItemView = null;
                if (protocol != null && protocol instanceof ProtocolData.PortalItem_Style4) {
                    portalItemView = createItemView(protocol,
                            isLastItem(dataIndex, dataSize));
                }
            }
        }

        // Only a full update replaces the content view. APPEND and REMOVE changed the container
        // already shown, and a single-item view built under another mode is not attached here.
        if (UpdateMode.NONE == updateMode) {
            setContentView(portalItemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public final <E> void onDataComplete(E data, Bundle extras) {
        // Paging and the filter guide are handled only for the last form on a full update.
        // pagingInfo goes to the inner paging view when innerPaging is set, otherwise to the outer
        // one, and whether it exists alone decides hasPage.
        if (formIndex == lastFormIndex && UpdateMode.NONE == updateMode) {
            if (innerPaging) {
                if (innerPagingView != null) {
                    innerPagingView.setPageInfo(pagingInfo);
                    innerPagingView.setHasPage(pagingInfo != null);
                }
            } else if (pagingView != null) {
                pagingView.setPageInfo(pagingInfo);
                pagingView.setHasPage(pagingInfo != null);
            }
            // firstFilterView is set only when createFilterView added a chip. The guide needs an
            // Activity context, and item_position defaults to 0.
            if (firstFilterView != null) {
                Context context = getContext();
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    int position = getIntArg("item_position", 0);
                    StyleHelper.showGuide(activity, firstFilterView, GuideKey.search_filter_result, position);
                }
            }
        }
        // Always runs, so the mode used for one setData call never carries into the next; the
        // caller must set APPEND or REMOVE again each time.
        updateMode = UpdateMode.NONE;
        loadState = LoadState.END;
    }

    /**
     * Builds a wrapping row of chips, one for each selected option of each filter whose show-form
     * name matches showFormName. With showFormName 0 or nothing selected, the layout is returned
     * hidden; it returns null when there are no filters.
     */
    private View createFilterView(NdSearchFilterData searchFilter, int showFormName) {
        FlowLayout flowLayout = null;
        if (searchFilter != null && searchFilter.searchFilters != null && !searchFilter.searchFilters.isEmpty()) {
            flowLayout = new FlowLayout(getContext());
            int verticalPadding = DensityUtil.dipToPx(5.0F);
            int horizontalPadding = DensityUtil.dipToPx(12.0F);
            flowLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            boolean hasFirstFilter = false;
            int filterCount = searchFilter.searchFilters.size();
            for (int i = 0; i < filterCount; i++) {
                NdSearchFilterData.SearchFilter filter = searchFilter.searchFilters.get(i);
                if (filter != null && filter.searchFilterInfos != null
                        && !filter.searchFilterInfos.isEmpty()) {
                    int infoCount = filter.searchFilterInfos.size();
                    for (int j = 0; j < infoCount; j++) {
                        NdSearchFilterData.SearchFilterInfo info = filter.searchFilterInfos.get(j);
                        // Checked per option, so a null option, an unselected option or a filter
                        // meant for another form adds nothing.
                        if (info != null && showFormName != 0
                                && NdDataConst.ShowFormName.is(filter.showFormName, showFormName)
                                && info.isSelected) {
                            View inflated;
                            TextView filterView;
                            // The inflated root must be a TextView, otherwise this option gets no
                            // chip. Each chip carries its SearchFilterInfo as its tag for
                            // filterClickListener.
                            if ((inflated = View.inflate(getContext(), 2130903193, null)) != null
                                    && inflated instanceof TextView) {
                                filterView = (TextView) inflated;
                                filterView.setDuplicateParentStateEnabled(false);
                                filterView.setText(info.name);
                                filterView.setOnClickListener(filterClickListener);
                                filterView.setTag(info);
                                applyViewStyle(filterView, 8);
                            } else {
                                filterView = null;
                            }
                            if (filterView != null) {
                                flowLayout.addView(filterView);
                                // Only the first chip across all filters is remembered, as the
                                // anchor for the guide in onDataComplete.
                                if (!hasFirstFilter) {
                                    hasFirstFilter = true;
                                    firstFilterView = filterView;
                                }
                            }
                            // 单选只显示第一个选中项
                            if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
                                // Reached only after a selected, matching option, so a RADIO
                                // filter stops at its first such option even when no chip was
                                // inflated for it.
                                break;
                            }
                        }
                    }
                }
            }
            // Hidden rather than dropped, so setData can still add it and indexOfChild can find it
            // when rows are counted.
            if (flowLayout.getChildCount() == 0) {
                flowLayout.setVisibility(View.GONE);
            }
        }
        return flowLayout;
    }

    /**
     * Builds a 30dp caption row with 16sp text and a 10dp left padding, but only when no row is
     * passed in and the text is non-empty. Otherwise it returns captionView unchanged, which is
     * null when setData passes an empty caption.
     */
    private View createCaptionView(View captionView, String subCaption) {
        if (captionView == null && !TextUtils.isEmpty(subCaption)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(30.0F));
            params.gravity = Gravity.CENTER_VERTICAL;
            TextView captionText = new TextView(getContext());
            captionView = captionText;
            captionText.setTextSize(16.0F);
            captionText.setTextColor(getContext().getResources().getColor(2131230852));
            captionText.setPadding(DensityUtil.dipToPx(10.0F), 0, 0, 0);
            captionText.setText(subCaption);
            captionText.setLayoutParams(params);
        }
        return captionView;
    }

    /**
     * Null views are ignored, so callers can pass optional pieces straight in. Each child fills
     * the width and wraps its height.
     */
    private static void addItemView(LinearLayout linearLayout, View itemView) {
        if (linearLayout != null && itemView != null) {
            linearLayout.addView(itemView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds one row. The PYH right model uses layout_style4_5; other models use layout_style4_2
     * when there is right text or a right icon, and layout_style4_1 otherwise. Returns null for a
     * null item. Each of these roots must be an ILinearLayout, because of the press-listener cast.
     */
    private View createItemView(ProtocolData.PortalItem_Style4 itemStyle, boolean hideDivider) {
        View convertView = null;
        if (itemStyle != null) {
            if (itemStyle.rightModel == NdDataConst.RightModel.PYH.value) {
                convertView = View.inflate(getContext(), R.layout.layout_style4_5, null);

                // A visited href greys the title. checkCached returns false for an empty href or a
                // database error.
                boolean isVisted = checkCached(itemStyle.href);
                if (isVisted) {
                    setDefaultTextColor(convertView, R.id.title);
                }
                ((ILinearLayout) convertView)
                        .setOnDispatchSetPressedListener(pressedListener);
                // Without a right image, the ad text container gets a 14dp right margin.
                if (convertView != null && TextUtils.isEmpty(itemStyle.rightImg)) {
                    RelativeLayout adContainer = (RelativeLayout) convertView.findViewById(R.id.ad_info_text_layout);
                    if (adContainer != null) {
                        RelativeLayout.LayoutParams adParam = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                        adParam.rightMargin = DensityUtil.dipToPx(14);
                        adContainer.setLayoutParams(adParam);
                    }
                }

                // 标题
                String title = itemStyle.title;
                int isRecommend = itemStyle.isRecommend;
                if (convertView != null) {
                    TitleTextView titleView = (TitleTextView) convertView.findViewById(R.id.title);
                    if (!TextUtils.isEmpty(title) && titleView != null) {
                        titleView.setMaxLines(2);
                        // The HTML title is limited to two lines. When the RECOMMEND bit is set, a
                        // non-breaking space and an image span are appended after it.
                        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(title));
                        if (BitFlag.RECOMMEND.isSet(isRecommend)) {
                            builder.append(Html.fromHtml("&nbsp;"));
                            builder.append(titleView.getImageSpan(2130838315));
                        }
                        titleView.setOriginalText(builder);
                        applyViewStyle(titleView, 2);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                // Starts a DescTask on the sub_title view only when the item has introduce text.
                loadIntroText(convertView, R.id.sub_title, itemStyle);

                // 图片段落
                int imgType = itemStyle.imgType;
                String rightImgUrl = itemStyle.rightImg;
                String maskImgUrl = itemStyle.maskImg;
                // Three image types are handled. A book cover also loads the mask image. An app
                // logo or news cover uses a cached drawable when it is not recycled and otherwise
                // pulls it asynchronously. Any other type, or an empty rightImg, leaves the image
                // views untouched.
                if (convertView != null && !TextUtils.isEmpty(rightImgUrl)) {
                    ImageView loadingImg = null;
                    if (imgType == NdDataConst.ImgType.BOOK_COVER.value) {
                        loadingImg = (ImageView) convertView.findViewById(R.id.pyhad_cover);
                        loadImage(loadingImg, rightImgUrl);
                        loadImage((ImageView) convertView.findViewById(2131166453), maskImgUrl);
                    } else if (imgType == NdDataConst.ImgType.APP_LOGO.value) {
                        // A cached logo is framed with bg_frame_h. Without a usable cache entry,
                        // AppLogoPullCallback is handed the view and URL.
                        loadingImg = (ImageView) convertView.findViewById(R.id.pyhad_img);
                        boolean isLoad = false;
                        if (styleDrawableObserver != null) {
                            BitmapDrawable d = styleDrawableObserver.getCachedDrawable(rightImgUrl);
                            if (!ImageCache.isRecycled(d)) {
                                isLoad = true;
                                DensityUtil.setFrameImage(loadingImg,
                                        getResources().getDrawable(R.drawable.bg_frame_h),
                                        d);
                            }
                        }
                        if (!isLoad && drawablePullover != null) {
                            drawablePullover.pullDrawable(null, rightImgUrl,
                                    new AppLogoPullCallback(this, loadingImg, rightImgUrl));
                        }
                    } else if (imgType == NdDataConst.ImgType.NEWS_COVER.value) {
                        loadingImg = (ImageView) convertView.findViewById(R.id.pyhad_flag);
                        boolean isLoad = false;
                        if (styleDrawableObserver != null) {
                            BitmapDrawable d = styleDrawableObserver.getCachedDrawable(rightImgUrl);
                            if (!ImageCache.isRecycled(d)) {
                                isLoad = true;
                                DensityUtil.setFrameImage(loadingImg,
                                        getResources().getDrawable(R.drawable.loading_rect),
                                        d);
                            }
                        }
                        if (!isLoad && drawablePullover != null) {
                            drawablePullover.pullDrawable(null, rightImgUrl,
                                    new NewsCoverPullCallback(this, loadingImg, rightImgUrl));
                        }
                    }
                    // The target view is shown at once, even while a pull is still pending.
                    if (loadingImg != null) {
                        loadingImg.setVisibility(View.VISIBLE);
                    }
                }

                // 图片角标内容
                String rightImgText = itemStyle.rightImgText;
                if (convertView != null) {
                    ImageView img = (ImageView) convertView.findViewById(R.id.corner_sign);
                    // The corner badge is drawn at runtime. The resource bitmap is copied as a
                    // mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable
                    // bitmap.
                    if (!TextUtils.isEmpty(rightImgText) && img != null) {
                        Activity activity = getHostActivity();
                        Drawable d = activity.getResources().getDrawable(R.drawable.coner_small_scale);
                        Bitmap bmp;
                        if (null != d && d instanceof BitmapDrawable) {
                            bmp = ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();
                            // 旋转45度，在角标对角线中点绘制最多3个字
                            Canvas canvas = new Canvas(bmp);
                            canvas.save();
                            canvas.rotate(45.0F);
                            float textSize = DensityUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                            Paint paint = new Paint();
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            paint.setSubpixelText(true);
                            paint.setAntiAlias(true);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(textSize);
                            paint.setColor(activity.getResources().getColor(2131230899));
                            // After the 45 degree rotation, the x axis runs along the bitmap's
                            // diagonal; a 60 x 60 bitmap gives sqrt(7200) / 2 ≈ 42.4. The negative
                            // 3dp y places the baseline slightly above that line.
                            float textX = (float) Math.sqrt(width * width * 1.0F + height * height * 1.0F) / 2.0F;
                            float textY = -DensityUtil.dipToPxFloat(3.0F);
                            canvas.drawText(!TextUtils.isEmpty(rightImgText) && rightImgText.length() > 3
                                    ? rightImgText.substring(0, 3) : rightImgText, textX, textY, paint);
                            canvas.rotate(-45.0F);
                            canvas.save(31);
                            canvas.restore();
                        } else {
                            // A drawable that is not a BitmapDrawable leaves the bitmap null, so
                            // the badge view is shown with no image.
                            bmp = null;
                        }
                        img.setImageBitmap(bmp);
                        img.setVisibility(View.VISIBLE);
                    }
                }

                // The click listener receives the visited flag, the item and the row view.
                setupItemClick(convertView, NdDataConst.FormStyle.WIN_MIX, itemStyle, null,
                        new PyhItemClickListener(this, isVisted, itemStyle, convertView));
            } else {
                // The right area exists when the item has right text or a right icon. This choice
                // also picks the cover params class, the reduction and gold layouts, the left
                // alignment and the click listener below.
                boolean showRight = !TextUtils.isEmpty(itemStyle.rightInfo)
                        || !TextUtils.isEmpty(itemStyle.rightIcon);
                if (showRight) {
                    convertView = View.inflate(getContext(), R.layout.layout_style4_2, null);
                } else {
                    convertView = View.inflate(getContext(), R.layout.layout_style4_1, null);
                }
                ((ILinearLayout) convertView)
                        .setOnDispatchSetPressedListener(pressedListener);

                // 作品封面
                String coverUrl = itemStyle.img;
                String maskImgUrl = itemStyle.maskImg;
                if (convertView != null) {
                    StyleBookCoverView cover = (StyleBookCoverView) convertView
                            .findViewById(R.id.bookcover);
                    if (!TextUtils.isEmpty(coverUrl) && cover != null) {
                        cover.setDrawablePullover(drawablePullover);
                        cover.setImageUrl(coverUrl);
                        cover.setMaskImageUrl(maskImgUrl);
                        // The cover gets LinearLayout params in layout_style4_2 and RelativeLayout
                        // params in layout_style4_1, each with the same right padding. The class
                        // has to match the cover's parent in that layout.
                        if (showRight) {
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.rightMargin = (int) getResources().getDimension(
                                    R.dimen.store_zone_pyh_layout_rightpad);
                            cover.setLayoutParams(param);
                        } else {
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            param.rightMargin = (int) getResources().getDimension(
                                    R.dimen.store_zone_pyh_layout_rightpad);
                            cover.setLayoutParams(param);
                        }
                        applyViewStyle(cover, 128);

                        cover.setVisibility(View.VISIBLE);
                    }
                }
                // 标题
                String title = itemStyle.title;
                if (convertView != null) {
                    TextView titleView = (TextView) convertView.findViewById(R.id.title);
                    if (!TextUtils.isEmpty(title) && titleView != null) {
                        titleView.setText(StyleHelper.formatText(title));
                        applyViewStyle(titleView, 2);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                // 子标题
                String subTitle = itemStyle.subTitle;
                if (convertView != null) {
                    TextView subTitleView = (TextView) convertView.findViewById(R.id.sub_title);
                    if (!TextUtils.isEmpty(subTitle) && subTitleView != null) {
                        // SubTitleTask sets the subtitle text; it is started here and not waited
                        // on.
                        new SubTitleTask(this, subTitle, subTitleView).execute();
                    }
                }
                // 子标题Icon
                String iconUrl = itemStyle.subTitleIcon;
                // The icon needs drawablePullover to fetch its image, and it is sized iconSize by
                // iconSize.
                if (convertView != null && drawablePullover != null) {
                    IconView iconView = (IconView) convertView.findViewById(R.id.ico);
                    if (iconView != null && !TextUtils.isEmpty(iconUrl)) {
                        iconView.setDrawablePullover(drawablePullover);
                        iconView.setIconShape(iconSize, iconSize);
                        iconView.setIcon(iconUrl);
                        iconView.setVisibility(View.VISIBLE);
                    }
                }

                String star = itemStyle.star;
                if (convertView != null) {
                    RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.book_grade);
                    if (!TextUtils.isEmpty(star) && ratingBar != null) {
                        // ValueUtil.parseFloat is given 0 as its fallback value for the rating.
                        ratingBar.setRating(ValueUtil.parseFloat(star, 0f));
                        applyViewStyle(ratingBar, 128);
                        ratingBar.setVisibility(View.VISIBLE);
                    }
                }

                String statInfo = itemStyle.statInfo;
                if (convertView != null) {
                    StriketTextView tagsTextView = (StriketTextView) convertView
                            .findViewById(R.id.tags2);
                    if (!TextUtils.isEmpty(statInfo) && tagsTextView != null) {
                        new StatInfoTask(this, statInfo, tagsTextView).execute();
                    }
                }
                if (showRight) {
                    String rightText = itemStyle.rightInfo;
                    String rightIconUrl = itemStyle.rightIcon;
                    String rightIconAction = itemStyle.rightAction;
                    if (convertView != null) {
                        View currentView = null;
                        // Right text takes precedence over a right icon. The text view is not
                        // null-checked, so layout_style4_2 must contain rtscoinlayout; the icon
                        // also needs drawablePullover.
                        if (!TextUtils.isEmpty(rightText)) {
                            TextView rightTextView = (TextView) convertView
                                    .findViewById(R.id.rtscoinlayout);
                            rightTextView.setText(Html.fromHtml(rightText));
                            rightTextView.setVisibility(View.VISIBLE);
                            applyViewStyle(rightTextView, 10);
                            currentView = rightTextView;
                        } else if (!TextUtils.isEmpty(rightIconUrl)) {
                            // 按钮图标 rightAction, rightIcon
                            IconView buttonIcon = (IconView) convertView
                                    .findViewById(R.id.rtscoinbtn);
                            if (buttonIcon != null && drawablePullover != null) {
                                buttonIcon.setDrawablePullover(drawablePullover);
                                buttonIcon.setIconShape(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                buttonIcon.setIcon(rightIconUrl);
                                buttonIcon.setVisibility(View.VISIBLE);
                                currentView = buttonIcon;
                            }
                        }

                        // Whichever right view was filled gets rightAction as its click action and
                        // hides the blank placeholder.
                        if (null != currentView) {
                            View scoinbtnblank = convertView.findViewById(R.id.scoinbtnblank);
                            scoinbtnblank.setVisibility(View.GONE);
                            currentView
                                    .setOnClickListener(new PortalItemDefaultActionListenerInFormView(
                                            this, rightIconAction));
                        }
                    }

                    // The gold layout is shown when at least one of title, subtitle or subtitle
                    // icon exists.
                    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(subTitle)
                            || !TextUtils.isEmpty(iconUrl)) {
                        convertView.findViewById(R.id.gold_layout).setVisibility(View.VISIBLE);
                    }
                }

                // Line count for the introduction: 3 when there is neither a star nor stat info,
                // otherwise 2, and one less when updateInfo is shown. For example, a star plus an
                // update line leaves 1 line.
                int introSize = 2;
                if (TextUtils.isEmpty(star) && TextUtils.isEmpty(statInfo)) {
                    introSize = 3;
                } else {
                    // The reduction layout is made visible only in rows with a right area that
                    // also have a rating or stat info.
                    if (showRight) {
                        convertView.findViewById(R.id.reduction).setVisibility(View.VISIBLE);
                    }
                }

                // hideDivider comes from isLastItem in setData, so only the final row loses its
                // divider.
                if (hideDivider) {
                    convertView.findViewById(
                            R.id.separate_line_horizontal).setVisibility(View.GONE);
                }
                // 更新信息
                String updateInfo = itemStyle.updateInfo;
                if (!TextUtils.isEmpty(updateInfo)) {
                    --introSize;
                    if (convertView != null) {
                        SmartTextView updateView = (SmartTextView) convertView
                                .findViewById(R.id.content_info);
                        if (!TextUtils.isEmpty(updateInfo) && updateView != null) {
                            updateView.setOriginalText(StyleHelper.formatText(updateInfo));
                            updateView.setMaxLines(1);
                            updateView.setLines(1);
                            updateView.invalidate();
                            applyViewStyle(updateView, 128);
                            updateView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // 描述
                String introduce = itemStyle.introduce;
                if (convertView != null) {
                    SmartTextView introduceView = (SmartTextView) convertView
                            .findViewById(R.id.introduce);
                    if (!TextUtils.isEmpty(introduce) && introduceView != null) {
                        introduceView.setOriginalText(StyleHelper.formatText(introduce));
                        introduceView.setMaxLines(introSize);
                        introduceView.setLines(introSize);
                        introduceView.invalidate();
                        applyViewStyle(introduceView, 128);
                        introduceView.setVisibility(View.VISIBLE);
                    }
                }

                if (!showRight) {
                    // 没有封面时文字左对齐
                    coverUrl = itemStyle.img;
                    // Rows with no right area and no cover move the title block, update line,
                    // introduction and rating to the left edge. Apart from the title block, these
                    // views are looked up without null checks, so layout_style4_1 must contain
                    // them.
                    if (convertView != null && TextUtils.isEmpty(coverUrl)) {
                        View titlelayout = convertView.findViewById(R.id.titlelayout);
                        if (titlelayout != null) {
                            ViewGroup.LayoutParams lp = titlelayout.getLayoutParams();
                            if (null != lp && lp instanceof RelativeLayout.LayoutParams) {
                                RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) lp;
                                relativeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                                        RelativeLayout.TRUE);
                                titlelayout.setLayoutParams(relativeLp);
                            }
                        }

                        SmartTextView updateView = (SmartTextView) convertView
                                .findViewById(R.id.content_info);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) updateView
                                .getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        updateView.setLayoutParams(lp);

                        SmartTextView introduceView = (SmartTextView) convertView
                                .findViewById(R.id.introduce);
                        lp = (RelativeLayout.LayoutParams) introduceView.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        introduceView.setLayoutParams(lp);

                        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.book_grade);
                        lp = (RelativeLayout.LayoutParams) ratingBar.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        ratingBar.setLayoutParams(lp);
                    }
                }

                // Rows without a right area get their click handling from setupItemView, whose
                // returned view becomes the row. Rows with a right area get an
                // ItemActionClickListener on the whole row.
                if (TextUtils.isEmpty(itemStyle.rightInfo) && TextUtils.isEmpty(itemStyle.rightIcon)) {
                    convertView = setupItemView(convertView, NdDataConst.FormStyle.WIN_MIX, itemStyle);
                } else {
                    convertView.setOnClickListener(new ItemActionClickListener(this, itemStyle));
                }
            }
        }
        return convertView;
    }

    /**
     * Stores positive counts as strings on the item and rebuilds the intro text. Zero or negative
     * values leave the item unchanged; when both counts are positive, loadIntroText runs twice.
     */
    static void updateCounts(StyleWinMixFormView formView, ProtocolData.PortalItem_Style4 itemStyle,
                             View itemView, int upCount, int rewardCoin) {
        if (itemStyle != null) {
            if (upCount > 0) {
                itemStyle.upCount = String.valueOf(upCount);
                formView.loadIntroText(itemView, R.id.sub_title, itemStyle);
            }
            if (rewardCoin > 0) {
                itemStyle.rewardCoin = String.valueOf(rewardCoin);
                formView.loadIntroText(itemView, R.id.sub_title, itemStyle);
            }
        }
    }

    /**
     * Greys a row's title through setDefaultTextColor, always on R.id.title.
     */
    static void setVisitedTextColor(StyleWinMixFormView formView, View itemView, int textViewRes) {
        formView.setDefaultTextColor(itemView, R.id.title);
    }

    /**
     * Applies the general_cc colour list, then reapplies view style 2 to the same text view. A
     * zero resource id or a missing view does nothing.
     */
    private void setDefaultTextColor(View convertView, int textViewRes) {
        if (convertView != null && textViewRes != 0) {
            TextView textTitle = (TextView) convertView.findViewById(textViewRes);
            if (textTitle != null) {
                textTitle.setTextColor(getResources()
                        .getColorStateList(R.color.general_cc));
                applyViewStyle(textTitle, 2);
            }
        }
    }

    /**
     * Reports whether href has been visited. An empty href skips the database, and any exception
     * is logged and treated as not visited.
     */
    private static boolean checkCached(String href) {
        boolean isVisted = false;
        try {
            if (!TextUtils.isEmpty(href)) {
                isVisted = DbManager.getInstance().hasVisited(href);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return isVisted;
    }

    static boolean isHrefLoaded(StyleWinMixFormView formView, String href) {
        return checkLoaded(href);
    }

    /**
     * Asks the database whether it holds a record for the given string. Empty input or an
     * exception gives false.
     */
    static boolean checkLoaded(String cover) {
        boolean isLoad = false;
        try {
            if (!TextUtils.isEmpty(cover)) {
                isLoad = DbManager.getInstance().hasRecord(cover);
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return isLoad;
    }

    /**
     * Reloads the whole StyleLayout with both flags set; nothing happens when getStyleLayout
     * returns null.
     */
    static void refreshStyleLayout(StyleWinMixFormView formView) {
        StyleLayout styleLayout = formView.getStyleLayout();
        if (styleLayout != null) {
            styleLayout.reload(true, true);
        }
    }

    /**
     * Starts a DescTask for the sub_title view, but only when the item has introduce text.
     */
    private void loadIntroText(View textContainer, final int pos,
                               ProtocolData.PortalItem_Style4 itemStyle) {
        if (textContainer != null && itemStyle != null) {
            TextView descTextView = (TextView) textContainer.findViewById(R.id.sub_title);
            if (!TextUtils.isEmpty(itemStyle.introduce) && descTextView != null) {
                new DescTask(this, itemStyle, descTextView, textContainer).execute();
            }
        }
    }

    /**
     * Uses the cached drawable, framed with default_cover, when the observer has one that is not
     * recycled; otherwise it pulls the image with CoverPullCallback. With neither an observer nor
     * a pullover, the view is left as it is.
     */
    private void loadImage(final ImageView cover, String coverUrl) {
        BitmapDrawable d;
        boolean isLoaded;
        if (styleDrawableObserver != null && !ImageCache.isRecycled(d = styleDrawableObserver.getCachedDrawable(coverUrl))) {
            isLoaded = true;
            DensityUtil.setFrameImage(cover,
                    getResources().getDrawable(R.drawable.default_cover), d);
        } else {
            isLoaded = false;
        }
        if (!isLoaded && drawablePullover != null) {
            drawablePullover.pullDrawable(null, coverUrl, new CoverPullCallback(this, cover, coverUrl));
        }
    }

    /**
     * Fits up to three counts into the width left beside the subtitle, in the order messages, ups,
     * rewards. Rows without the reduction layout are skipped.
     */
    static void showItemCounts(StyleWinMixFormView formView, View itemView, int unusedX, int unusedY,
                               ProtocolData.PortalItem_Style4 itemStyle) {
        if (itemView != null && itemStyle != null
                && (LinearLayout) itemView.findViewById(R.id.reduction) != null) {
            TextView subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
            int subTitleWidth = (int) Layout.getDesiredWidth(subTitleView.getText(), subTitleView.getPaint());
            // Remaining width is screen width minus subtitle text width minus 14dp, minus a
            // further 98dp with a right image or 14dp without one. Example at density 3: 1080 -
            // 400 - 42 - 294 = 344 px.
            int remainWidth = ScreenInfo.getInstance().width - subTitleWidth - DensityUtil.dipToPx(14.0F);
            if (!TextUtils.isEmpty(itemStyle.rightImg)) {
                remainWidth = remainWidth - DensityUtil.dipToPx(98.0F);
            } else {
                remainWidth = remainWidth - DensityUtil.dipToPx(14.0F);
            }
            // Each count needs its text width plus a 21dp icon. For example, a 30 px message count
            // at density 3 needs 93 px, which leaves 251.
            int iconWidth = DensityUtil.dipToPx(21.0F);
            // 剩余宽度足够时才显示计数
            if (!TextUtils.isEmpty(itemStyle.msgCount) && TextUtils.isDigitsOnly(itemStyle.msgCount)
                    && Integer.valueOf(itemStyle.msgCount).intValue() > 0) {
                // Reached only for a digit-only count above zero. A digit string beyond the int
                // range makes Integer.valueOf throw NumberFormatException.
                TextView countView = (TextView) itemView.findViewById(2131166402);
                countView.setText(itemStyle.msgCount);
                int needWidth = (int) Layout.getDesiredWidth(countView.getText(), countView.getPaint()) + iconWidth;
                if (remainWidth > needWidth) {
                    countView.setVisibility(View.VISIBLE);
                    remainWidth -= needWidth;
                }
            }
            if (!TextUtils.isEmpty(itemStyle.upCount) && TextUtils.isDigitsOnly(itemStyle.upCount)
                    && Integer.valueOf(itemStyle.upCount).intValue() > 0) {
                TextView countView = (TextView) itemView.findViewById(2131166403);
                countView.setText(itemStyle.upCount);
                int needWidth = (int) Layout.getDesiredWidth(countView.getText(), countView.getPaint()) + iconWidth;
                if (remainWidth > needWidth) {
                    countView.setVisibility(View.VISIBLE);
                    remainWidth -= needWidth;
                }
            }
            // The reward count is checked against whatever the first two counts left, but since it
            // is last it does not reduce the remaining width.
            if (!TextUtils.isEmpty(itemStyle.rewardCoin) && TextUtils.isDigitsOnly(itemStyle.rewardCoin)
                    && Integer.valueOf(itemStyle.rewardCoin).intValue() > 0) {
                TextView countView = (TextView) itemView.findViewById(2131166404);
                countView.setText(itemStyle.rewardCoin);
                if (remainWidth > iconWidth + (int) Layout.getDesiredWidth(countView.getText(), countView.getPaint())) {
                    countView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * First chip built by createFilterView, used as the anchor for the search-filter guide;
     * resetState clears it.
     */
    private View firstFilterView;

    private View.OnClickListener filterClickListener = new FilterClickListener(this);

    /**
     * Finds the view under (x, y). A chip inside the filter layout is resolved individually. In
     * rows holding the cover and both numerically identified views, the point is shifted into the
     * right area to test the right text, or the right button only when no text view exists.
     */
    @Override
    public final View findTouchTarget(int x, int y) {
        touchHit = true;
        // 优化命中事件
        View v = findTouchedChild(contentLayout, x, y);
        if (v != null) {
            if (v instanceof FlowLayout) {
                v = findTouchedFlowChild((FlowLayout) v, x, y);
            } else {
                View pyhView = v.findViewById(2131165823);
                View goldLayout = v.findViewById(2131165788);
                View cover = v.findViewById(R.id.bookcover);

                if (pyhView != null && goldLayout != null && cover != null) {
                    // offsetX subtracts the cover width plus 15dp plus goldLayout's width minus
                    // pyhView's width. offsetY subtracts the tops of the row, pyhView and
                    // goldLayout, giving the coordinates that isTouchInView tests.
                    int offsetX = x
                            - (cover.getWidth() + DensityUtil.dipToPx(15) + goldLayout.getWidth() - pyhView
                            .getWidth());
                    int offsetY = y - (v.getTop() + pyhView.getTop() + goldLayout.getTop());

                    View tipsText = v.findViewById(R.id.rtscoinlayout);
                    View tipsView = v.findViewById(R.id.rtscoinbtn);

                    if (null != tipsText) {
                        if (isTouchInView(tipsText, offsetX, offsetY)) {
                            v = tipsText;
                            // A hit on the right text or button returns that view instead of the
                            // row and clears touchHit.
                            touchHit = false;
                        }
                    } else if (null != tipsView) {
                        if (isTouchInView(tipsView, offsetX, offsetY)) {
                            v = tipsView;
                            touchHit = false;
                        }
                    }
                }
            }
        }
        return v;
    }

    /**
     * One shared press listener, handed to every row's ILinearLayout.
     */
    private OnDispatchSetPressedListener pressedListener = new DispatchPressedListener(this);

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    /**
     * Clears the pressed state of a visible view; hidden or gone views keep their state.
     */
    static void clearPressed(StyleWinMixFormView formView, View view, boolean pressed) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setPressed(false);
        }
    }

    @Override
    public final void cancelRequests() {
        // Cancels whatever is registered under requestTag before the base class's own cancellation
        // runs.
        RequestManager.getInstance().cancel(requestTag);
        super.cancelRequests();
    }
}
