/*
 * Builds a looping, auto-scrolling banner row from the portal items of a FormItem. bindHolder
 * scans the items for titles, the bar flag and the first item's timer. It then wires page-change
 * exposure tracking and touch handling, hands the list to a new AdBannerPagerAdapter and sizes the
 * pager. The adapter shows an ImageView for each item with an empty gdsId and an AdvertiseFactory
 * view for the others. destroyItem returns pages to two pools held on this creator,
 * recycledImageViews and viewsByType, and instantiateAdView takes views back from them. boundItem
 * is shared state: bindHolder skips a repeat bind of the same FormItem, and the listeners read
 * boundItem when an event fires.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.ClickStatistics;
import com.tormelin.R;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.AutoScrollViewPager;
import com.tormelin.common.view.DefaultImages;
import com.tormelin.common.view.PagerIndicator;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.common.view.PagerView;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.utilfile.netprotocol.PortalItemUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.style.StyleActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdBannerCreator extends BaseItemCreator<AdBannerCreator.AdBannerHolder, FormItem> {

    public static final String TAG = "com.tormelin.zone.adapter.creator.i1";

    /**
     * Set to true by bindHolder once any Style1 item has a non-empty title, and nothing shown sets
     * it back to false, so it stays true for later binds. It decides whether the first title is
     * shown and whether adjustLayoutParams uses the title dimen height.
     */
    private boolean hasTitle = false;

    /**
     * Holds the first item's canNotChange value, written on each bind that is not skipped.
     */
    private int noChangeFlag = 0;

    /**
     * Pool of ImageViews for image items with an empty gdsId. destroyItem appends to it and
     * instantiateAdView removes from the end. The pool is a field of the creator, so every adapter
     * this creator makes shares it.
     */
    private List<ImageView> recycledImageViews = new ArrayList<ImageView>(2);

    /**
     * Pool of ad views for items with a non-empty gdsId, keyed by gdsType. Lists are created
     * lazily in destroyItem, and each list is used last-in, first-out.
     */
    SparseArray<List<View>> viewsByType = new SparseArray<List<View>>();

    /**
     * The FormItem of the last bind that was not skipped. Both click paths and the page-change
     * listener read it when the event happens, not when the listener was set.
     */
    private FormItem boundItem;

    /**
     * Inflates the item_form_style_1 layout, which must contain the viewPager and mask ids that
     * createHolder looks up.
     */
    public AdBannerCreator() {
        super(R.layout.item_form_style_1);
    }

    /**
     * The maskView is shown only when some item has isShowBar set.
     */
    public class AdBannerHolder implements ItemHolder {
        public AutoScrollViewPager pager;

        public AdBannerPagerAdapter adapter;
        View maskView;
    }

    /**
     * Pager positions pass through the inherited getItemIndex before they index items, so the
     * looped count from getCount maps back onto the real list.
     */
    public class AdBannerPagerAdapter extends changdu.android.support.v4.view.LoopPagerAdapter {
        /**
         * setItems stores the list as given, not a copy, so this is the same list object as the
         * bound FormItem's items.
         */
        private ArrayList<ProtocolData.PortalItem_BaseStyle> items;

        private Context context;

        /**
         * Loads each image item's picture into its ImageView in bindImage.
         */
        private IDrawablePullover pullover;

        /**
         * With more than one item, getCount() reports 200 times the real count (3 items give 600)
         * so the pager can keep scrolling. One or zero items are reported as they are.
         */
        private static final int LOOP_MULTIPLIER = 200;

        /**
         * Every exit path calls trackViewOnClick. A null tag or a failed isClickAllowed check
         * returns before the analytics and the action.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            // The tag must be a PortalItem_BaseStyle, or the cast below throws. The throttle check
            // is keyed by the view's hashCode and is passed 1000.
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                Object o = v.getTag();
                if (o == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle)o;

                if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                
                // Analytics events are logged only inside BookStoreActivity, and only on tab index
                // 0 or 4; other tabs log nothing here.
                if(context instanceof BookStoreActivity){
                    int index = BookStoreActivity.currentTabIndex;
                    if(index == 0){  //书城
                        Analytics.onEvent(context, "30012", "书城_首页_顶部广告");
                    }else if(index == 4){ //免费
                        Analytics.onEvent(context, "30013", "书城_免费_顶部广告");
                    }
                }
                
                // The action href comes from the tapped view's own tag item, but the listener
                // belongs to whichever FormItem is bound at click time.
                if (boundItem.actionListener != null) {
                    String src = PortalItemUtil.getActionHref(item);
                    boundItem.actionListener.onStyleClick(NdDataConst.FormStyle.WIN_AD, src, v, null);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        public AdBannerPagerAdapter(Context context, IDrawablePullover pullover) {
            this.context = context;
            this.pullover = pullover;
        }

        /**
         * Tags the view with the action name for click tracking when it is non-empty. Items that
         * cannot stretch get MATRIX scaling and a 30dp left padding, rounded by adding 0.5 before
         * the int cast, so 59.6 becomes 60. Other items get FIT_XY and zero padding. Because
         * padding is always set, a recycled ImageView loses any earlier 30dp padding.
         */
        private void bindImage(ImageView imageView, ProtocolData.PortalItem_Style1 item) {
            String url = NdActionBase.getActionName(item.href);
            int leftPadding = 0;
            if (!TextUtils.isEmpty(url)) {
                imageView.setTag(R.id.style_click_track_position, url);
            }
            if (PortalItemUtil.cannotStretch(item.canNotChange)) {
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                double leftPaddingF = AppUtil.dimenToPx(TypedValue.COMPLEX_UNIT_DIP, 30.0F);
                leftPadding = (int)(leftPaddingF + 0.5);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // 左边留出30dp
            imageView.setPadding(leftPadding, 0, 0, 0);

            // Shows the placeholder resource from DefaultImages until item.img has loaded.
            pullover.pullForImageView(item.img, DefaultImages.getPlaceholderResId(), imageView);
        }

        /**
         * 创建对应的广告位，分为图片广告和联盟广告
         * 
         * @param index 广告在列表中的位置
         * @param items 同一个位置的多个广告
         * @return 对应广告类型的view
         */
        private View instantiateAdView(int index, ArrayList<ProtocolData.PortalItem_BaseStyle> items) {
            // Returns null when the index is out of range, the list is null or empty, or the item
            // is null or not a PortalItem_Style1. The caller then adds no page.
            View adView = null;
            if (items != null && !items.isEmpty() && index < items.size()) {
                ProtocolData.PortalItem_BaseStyle item = items.get(index);
                if (item != null && item instanceof ProtocolData.PortalItem_Style1) {
                    ProtocolData.PortalItem_Style1 d = (ProtocolData.PortalItem_Style1) item;
                    // An empty gdsId selects the local image branch; any other value selects the
                    // AdvertiseFactory branch.
                    if (TextUtils.isEmpty(((ProtocolData.PortalItem_Style1) item).gdsId)) {
                        // 本地图片广告
                        ImageView imageView = null;
                        // Reuses the most recently pooled ImageView when there is one, and creates
                        // a new one otherwise.
                        if (recycledImageViews.size() > 0) {
                            int last = recycledImageViews.size() - 1;
                            imageView = recycledImageViews.remove(last);
                            adView = imageView;
                        }
                        if (adView == null) {
                            imageView = new ImageView(context);
                            adView = imageView;
                        }

                        bindImage((ImageView)adView, (ProtocolData.PortalItem_Style1) item);

                    } else {
                        // 联盟广告
                        List<View> groups = viewsByType.get(d.gdsType);
                        // Takes the last pooled view of the same gdsType, if any.
                        if (groups != null && groups.size() > 0) {
                            // 回收利用
                            int last = groups.size() - 1;
                            adView = groups.remove(last);
                        }
                        // A pooled view's tag is the item it last showed, set at the end of this
                        // method, so its gdsId can be compared. A pooled view whose tag is not a
                        // Style1 falls through to the else branch, which creates a fresh view in
                        // its place.
                        if (adView != null && adView.getTag() instanceof ProtocolData.PortalItem_Style1) {
                            ProtocolData.PortalItem_Style1 imga = (ProtocolData.PortalItem_Style1) adView
                                    .getTag();
                            // For gdsType 3, the pooled view is rebound in place with bindView.
                            if (((ProtocolData.PortalItem_Style1) item).gdsType == 3) {
                                AdvertiseFactory.getInstance().bindView(adView, d.gdsType, d.gdsId);
                            } else {
                                // For other types, a pooled view with the same gdsId is reused as
                                // is. A new view is requested only when gdsType is 1 or 2; for any
                                // other type, the pooled view is kept even though its gdsId
                                // differs.
                                if (imga == null || !imga.gdsId.equals(d.gdsId)) {
                                    if(d.gdsType > 0 && d.gdsType < 3){
                                        adView = AdvertiseFactory.getInstance().getAdView(context,
                                                d.gdsType, d.gdsId, ((ProtocolData.PortalItem_Style1) item).refresh
                                        );
                                    }
                                }
                            }
                        } else {
                            // 初次需要绑定一次
                            adView = AdvertiseFactory.getInstance().getAdView(context, d.gdsType,
                                    d.gdsId, ((ProtocolData.PortalItem_Style1) item).refresh
                            );

                        }
                    }

                    // The item tag lets destroyItem choose a pool and lets the next reuse compare
                    // gdsId.
                    if (adView != null)
                        adView.setTag(item);
                }
            }

            return adView;
        }

        public void setItems(ArrayList<ProtocolData.PortalItem_BaseStyle> types) {
            this.items = types;
        }

        @Override
        public int getCount() {
            // Uses the real item count; only counts above one are multiplied for looping.
            int items = getItemCount();
            if(items > 1){
                //显示不止一个广告时，无限滚动
                items*=LOOP_MULTIPLIER;
            }
            
            return items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The bounds check below runs on the value returned by getItemIndex, not on the raw
            // pager position.
            position  = getItemIndex(position);
            Object obj = null;
            // position here is already the real index from getItemIndex.
            if (items != null && !items.isEmpty() && position < items.size()) {
                View adView = instantiateAdView(position, items);
                if (null != adView) {
                    container.addView(adView);
                    obj = adView;
                }
            }
            // Returns null and adds nothing when instantiateAdView yields no view.
            return obj;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is always removed from the container. It goes back to a pool only when its
            // tag is a Style1: the image pool for an empty gdsId if it is an ImageView, otherwise
            // the gdsType list.
            if (object != null && object instanceof View) {
                container.removeView((View)object);
                View view = (View)object;
                if (((View)object).getTag() instanceof ProtocolData.PortalItem_Style1) {
                    ProtocolData.PortalItem_Style1 tag = (ProtocolData.PortalItem_Style1) ((View)object)
                            .getTag();
                    if (StringUtil.isEmpty(tag.gdsId)) {
                        if (view instanceof ImageView) {
                            recycledImageViews.add((ImageView)view);
                        }
                    } else {
                        // Creates the list for this gdsType the first time a view of that type is
                        // destroyed.
                        List<View> groups = viewsByType.get(tag.gdsType);
                        if (groups == null) {
                            groups = new ArrayList<View>();
                            viewsByType.put(tag.gdsType, groups);
                        }
                        groups.add(view);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed when
            // notifyDataSetChanged is called, so all pages are recreated.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the added view itself, so identity is the match.
            return view == object;
        }

    }

    /**
     * Looks only at the first item: true only when it is a Style1 with isShowBar. An empty or null
     * list gives false.
     */
    private boolean hasBarStyle(ArrayList<ProtocolData.PortalItem_BaseStyle> items){
        if(items == null || items.size() == 0){
            return false;
        }
        ProtocolData.PortalItem_BaseStyle baseItem = items.get(0);
        if (baseItem instanceof ProtocolData.PortalItem_Style1) {
            return ((ProtocolData.PortalItem_Style1) baseItem).isShowBar;
        }
        return false;
    }

    @Override
    protected AdBannerHolder createHolder(Context context, View itemView) {
        // The mask gets a white shape drawable whose corner array holds the 14dp radius in its
        // first four entries and zero in the last four.
        AdBannerHolder newHolder = new AdBannerHolder();
        newHolder.pager = (AutoScrollViewPager) itemView.findViewById(R.id.viewPager);
        newHolder.maskView = itemView.findViewById(R.id.mask);
        float radius = AppUtil.dpToPxFrame(14f);
        float[] cornerRadius = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        newHolder.maskView.setBackground(DrawableFactory.createShapeDrawable(context, 0xFFFFFFFF, 0,
                0, cornerRadius));
        // Indicator colours are set only when the pager's indicator view is a PagerIndicator.
        View bar = newHolder.pager.getIndicatorView();
        if (bar instanceof PagerIndicator) {
            ((PagerIndicator) bar).setIndicatorColors(
                    ResourceUtil.getColor(R.color.hintSel),
                    Color.parseColor("#88ffffff"));
        }
        // Clearing boundItem makes sure bindHolder's same-item check does not skip the first bind
        // into this new holder.
        boundItem = null;
        return newHolder;
    }

    @Override
    protected void bindHolder(AdBannerHolder holder, FormItem item,
                              final IDrawablePullover pullover, final Context context) {

        // The check compares references, not content, so an equal but new FormItem is rebound in
        // full.
        if (boundItem == item) // 刷新数据的时候不需要再添加数据
            return;

        boundItem = item;

        @SuppressWarnings("unchecked")
        ArrayList<ProtocolData.PortalItem_BaseStyle> items = (ArrayList<ProtocolData.PortalItem_BaseStyle>) item.items;
        final AutoScrollViewPager viewPager = holder.pager;

        // Defaults to 3000. A first item with timer 5 gives 5 * 1000 = 5000; a timer of zero or
        // below keeps 3000.
        long interval = 3000;
        int count = items.size();
        boolean hasBar = false;
        ProtocolData.PortalItem_BaseStyle baseItem;
        // Entries stay null for items that are null or not Style1.
        String[] titles = new String[count];
        ProtocolData.PortalItem_Style1 item1;
        for (int i = 0; i < count; i++) {
            baseItem = items.get(i);
            if (baseItem != null && 
                    baseItem instanceof ProtocolData.PortalItem_Style1) {
                item1 = (ProtocolData.PortalItem_Style1) baseItem; 
                // Any single item with isShowBar turns on the bar, unlike hasBarStyle, which reads
                // only the first item.
                if(item1.isShowBar){
                    hasBar = true;
                }
                if (i == 0){
                    noChangeFlag = item1.canNotChange;
                    if (item1.timer > 0) // 第一个条目的定时器有效时才使用
                        interval = item1.timer * 1000;
                }
                titles[i] = item1.title;

                if (!TextUtils.isEmpty(titles[i]) && !hasTitle) {
                    hasTitle = true;
                }
            }

        }

        // Saves the page index in form.index, where the next bind reads it back. It then reads the
        // position value from the href JSON of that form item and reports it for exposure.
        viewPager.setOnPagerChangedListener(new PagerLayout.OnPagerChangedListener() {

            @Override
            public void onPagerChanged(int index) {
                boundItem.form.index = index;

                String action_url = "";
                try {
                    if(boundItem.form != null && boundItem.form.dataItemList.size() > index){
                        ProtocolData.PortalItem_BaseStyle baseStyle = boundItem.form.dataItemList.get(index);
                        if (baseStyle instanceof ProtocolData.PortalItem_Style1) {
                            String href = NdActionBase.getActionName(((ProtocolData.PortalItem_Style1) baseStyle).href);

                            if (!TextUtils.isEmpty(href)) {
                                Map map = JSON.parseObject(href, Map.class);

                                if (map != null) {
                                    // A missing position key makes toString throw. The catch below
                                    // absorbs this and leaves action_url empty, and the exposure
                                    // is still tracked.
                                    action_url = map.get("position").toString();
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                ExposureTracker.trackExposure(viewPager, action_url);
            }
        });

        viewPager.setOnSingleTouchListener(new AdBannerTouchListener(context));

        // Only the first item's title is passed to the pager.
        if (hasTitle && count > 0) {
            viewPager.setTitle(titles[0]);
        }

        {
            // 设置分割模式
            viewPager.setSlideBorderMode(1);
        }

        // A fresh adapter is made on each bind, but its view pools are the creator's fields, so
        // views recycled under an earlier adapter can be reused.
        AdBannerPagerAdapter adapter = new AdBannerPagerAdapter(context, pullover);
        adapter.setItems(items);
        viewPager.setAdapter(adapter);

        // Restores the page saved by the page-change listener; a saved value of 0 starts at the
        // first page.
        int indexSaved = boundItem.form.index;
        if (indexSaved != 0) {
            viewPager.setCurrentItem(indexSaved);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Auto-scroll starts only with more than one item, which matches the looping count from
        // getCount().
        if (count > 1) {
            // Auto-scroll is not started for zero or one item.
            viewPager.setInterval(interval);
            viewPager.startAutoScroll();
        }

        // 阻尼
        viewPager.setDampingSupport(false);

        // The white rounded mask is shown only alongside the bar.
        holder.maskView.setVisibility(hasBar ? View.VISIBLE : View.GONE);
        viewPager.setLayoutParams(adjustLayoutParams(context, viewPager.getLayoutParams(), isSingleAdItem(items), hasBar));
        // The bottom margin is 5dp, or 5 + 17 = 22dp when the bar is shown.
        viewPager.setFloatBottomMargin(AppUtil.dpToPxFrame(5f) + (hasBar ? AppUtil.dpToPxFrame(17f) : 0));
    }

    /**
     * Edits and returns the same params object. With a bar the height is 267dp. Without one it is
     * 130dp for several items and 58dp for a single ad item, and the title dimen height overrides
     * both whenever hasTitle is true.
     */
    public ViewGroup.LayoutParams adjustLayoutParams(Context context, ViewGroup.LayoutParams layoutParams, boolean isSingle, boolean hasBar){
        if (hasBar) {
            layoutParams.height = AppUtil.dpToPxFrame(267f);
        } else {
            if (!isSingle) {
                layoutParams.height = AppUtil.dpToPxFrame(130f);
            } else {
                layoutParams.height = AppUtil.dpToPxFrame(58f);
            }

            if (hasTitle) {
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.style_win_ad_banner_height);
            }
        }
        return layoutParams;
    }

    /**
     * An empty items list is not single. Only a lone item with a
     * non-empty gdsId counts as single.
     */
    public boolean isSingleAdItem(List<ProtocolData.PortalItem_BaseStyle> items){
        boolean isSingle = false;
        ProtocolData.PortalItem_BaseStyle item = items.isEmpty() ? null : items.get(0);
        // Together with the non-null item, size <= 1 means exactly one element.
        if (items.size() <= 1 && item != null
                && item instanceof ProtocolData.PortalItem_Style1
                && !TextUtils.isEmpty(((ProtocolData.PortalItem_Style1) item).gdsId)) {
            isSingle = true;
        }
        return isSingle;
    }

    /**
     * Handles the pager's own touch callbacks; the drag and move callbacks do nothing.
     */
    private class AdBannerTouchListener implements PagerView.OnSingleTouchListener {

        Context context;

        public AdBannerTouchListener(Context context) {
            this.context = context;
        }

        @Override
        public void onPagerDragStart() {

        }

        @Override
        public boolean shouldInterceptTouch(int position, MotionEvent e) {

            // The looped pager position is reduced modulo the real item count, so with 3 items
            // position 7 reads item 1. Returns true unless the item is a Style1 with a non-empty
            // gdsId.
            final ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) boundItem.items
                    .get(position % boundItem.items.size());

            if (item != null && item instanceof ProtocolData.PortalItem_Style1) {
                return TextUtils.isEmpty(((ProtocolData.PortalItem_Style1) item).gdsId);
            }

            return true;
        }

        @Override
        public void onPagerTouchMove(MotionEvent e) {

        }

        @Override
        public void onPagerClick(int position, MotionEvent e) {
            // Does nothing when no action listener is set or there are no items.
            if (boundItem.actionListener != null) {
                if (boundItem.items == null || boundItem.items.isEmpty()) {
                    return;
                }

                if (context instanceof BookStoreActivity) {
                    int index = BookStoreActivity.currentTabIndex;
                    if(index == 0)  { //书城
                        Analytics.onEvent(context, "30012", "书城_首页_顶部广告");
                    }else if(index == 4){  //免费
                        Analytics.onEvent(context, "30013", "书城_免费_顶部广告");
                    }
                }

                // A separate click statistic is recorded when the banner sits in StyleActivity.
                if (context instanceof StyleActivity) {
                    ClickStatistics.trackClick(context, "SJXQ-GG-001", "书籍详情-广告位");
                }

                final ProtocolData.PortalItem_BaseStyle item = (ProtocolData.PortalItem_BaseStyle) boundItem.items
                        .get(position % boundItem.items.size());

                if (item == null || !(item instanceof ProtocolData.PortalItem_Style1))
                    return;

                // Logged for every Style1 click, whatever activity hosts the banner.
                Analytics.onEvent(ApplicationInit.appContext, "80008", "书籍详情_广告");

                ProtocolData.PortalItem_Style1 adItem = (ProtocolData.PortalItem_Style1) item;
                String src = PortalItemUtil.getActionHref(adItem);
                // No view is passed here, unlike the adapter's click listener, which passes the
                // tapped view.
                boundItem.actionListener.onStyleClick(NdDataConst.FormStyle.WIN_AD, src, null, null);
            }
        }

        @Override
        public void onPagerDragEnd() {

        }

    }
}
