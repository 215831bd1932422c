/*
 * Binds a single FormItem whose first element is a PortalItem_Style8 into a book-detail header:
 * title, view count, star rating and rounded score, level image, cover, one of two price layouts,
 * HTML intro text with clickable links, and VIP and bonus-card panels. bindHolder does the work
 * only when a different FormItem arrives, and stores it in currentItem, which the panel click
 * listeners read at click time. The first bind of each holder also measures the root view, loads
 * the cover, crops it to the root's aspect ratio, blurs it and fades it in as the background,
 * marking the holder through the placeholder view's tag. destroy detaches link listeners from the
 * last intro text built by bindOtherInfo.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.analytics.Analytics2;
import com.tormelin.bookread.offline.BookSaver;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.bitmaps.BitmapConfig;
import com.tormelin.common.bitmaps.BlurTransform;
import com.tormelin.common.bitmaps.CropTransform;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.SystemUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemActionHelper;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.nineoldandroids.animation.ValueAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DetailWebCreator extends BaseItemCreator<DetailWebCreator.DetailWebHolder, FormItem> {
    public static final int LABEL_TEXT_SIZE = 13;
    /**
     * Used as the label text size of every price view and, as dp converted to pixels, as both the
     * width and height of each price icon.
     */
    public static final int ICON_TEXT_SIZE = 13;
    /**
     * Style of the form last bound by bindHolder; reassigned together with currentItem.
     */
    ProtocolData.PortalItem_Style8 currentStyle;
    /**
     * Form last bound by bindHolder. It is compared by identity to skip repeat binds, and the VIP
     * and bonus-card click listeners read it when clicked, so a click dispatches through whichever
     * form is current at that moment.
     */
    private FormItem currentItem;
    private int lastIndex;

    public DetailWebCreator() {
        super(R.layout.style_detail_web);
    }

    /**
     * Shows the vip_panel_2 panel only when baseInfo exists and has a non-empty title, and hides
     * it otherwise, so binding a form with no bonus card hides a panel shown for an earlier form.
     * The whole panel is clickable and dispatches baseInfo.ndaction.
     */
    private void bindBonusCard(View rootView, final ProtocolData.BonusCardLabelInfo baseInfo) {
        Context context = rootView.getContext();
        View view = rootView.findViewById(R.id.vip_panel_2);
        if (view == null) return;
        boolean show = baseInfo != null && !StringUtil.isNullOrEmpty(baseInfo.title);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TextView tvAction = view.findViewById(R.id.action);
            TextView tvTittle = view.findViewById(R.id.title);
            // The action label gets a round drawable in a fixed color, sized from 9 dp converted
            // to pixels.
            ViewCompat.setBackground(tvAction, DrawableFactory.createRoundDrawable(context, Color.parseColor("#c27819"), 0, 0, AppUtil.dpToPxFrame(9.0f)));
            tvTittle.setText(baseInfo.title);
            tvAction.setText(baseInfo.subTitle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Clicks rejected by isClickAllowed, keyed on this view's hash code with a
                    // window of 1000, are tracked but start no action.
                    if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // The analytics event is sent before the action is dispatched; the VIP panel
                    // sends the same event id.
                    new Analytics2.EventBuilder("Click").setEventId("90010400").setValue("1").send();

                    currentItem.actionListener.onStyleClick(NdDataConst.FormStyle.DETAIL_WEB, baseInfo.ndaction, v, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 显示价格图标
     */
    private void bindPriceIcon(View parentView, int id, String url, IDrawablePullover drawablePullover) {
        // Does nothing when the parent, id or pullover is missing, or when the id finds no
        // IconView; otherwise shows url as a white-labelled square icon, ICON_TEXT_SIZE dp on each
        // side.
        if (null != parentView && id != 0 && null != drawablePullover) {
            IconView iconView = parentView.findViewById(id);
            if (null != iconView) {
                iconView.setDrawablePullover(drawablePullover);
                iconView.setLabelColor(Color.WHITE, Color.WHITE);
                iconView.setLabelTextSize(ICON_TEXT_SIZE);
                iconView.setIconShape(AppUtil.dpToPxFrame(ICON_TEXT_SIZE), AppUtil.dpToPxFrame(ICON_TEXT_SIZE));
                iconView.setIcon(url);
            }
        }
    }

    /**
     * A missing view is ignored, so layouts without one of the price slots still bind.
     */
    private void hideView(View parentView, int id) {
        View view = parentView.findViewById(id);
        if (null != view) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 显示优惠购买信息
     */
    private void bindOldNewPrice(View parentView, int oldId, int newId, int textId, String url, IDrawablePullover drawablePullover) {
        Context context = parentView.getContext();
        // url must contain the old-price marker before the new-price marker, and a "<font" after
        // the new one; when one is absent, lastIndexOf returns -1 and substring throws. Nothing is
        // shown when either icon id is 0 or there is no pullover.
        if (0 != oldId && 0 != newId && null != drawablePullover) {
            // With the markers written as OLD and NEW, "OLDa NEWb<font>c</font>" gives oldPriceUrl
            // "OLDa ", newPriceTextUrl "NEWb<font>c</font>", newPriceUrl_tag "<font>c</font>" and
            // newPriceUrl "NEWb"; the markers stay inside the pieces.
            String oldPriceUrl = url.substring(url.lastIndexOf(context.getResources().getString(R.string.batch_buy_old_price)), url.lastIndexOf(context.getResources().getString(R.string.batch_buy_new_price)));
            String newPriceTextUrl = url.substring(url.lastIndexOf(context.getResources().getString(R.string.batch_buy_new_price)));
            String newPriceUrl_tag = newPriceTextUrl.substring(newPriceTextUrl.lastIndexOf("<font"));
            // replace matches the tag literally, so regex metacharacters inside it need no escaping.
            String newPriceUrl = newPriceTextUrl.replace(newPriceUrl_tag, "");
            IconView oldIconView = parentView.findViewById(oldId);
            IconView newIconView = parentView.findViewById(newId);
            TextView tvCenter = parentView.findViewById(textId);
            if (null != oldIconView) {
                // Each slot is made visible here because bindHolder's single-price branch hides
                // all three.
                oldIconView.setVisibility(View.VISIBLE);
                oldIconView.setDrawablePullover(drawablePullover);
                oldIconView.setLabelColor(Color.WHITE, Color.WHITE);
                oldIconView.setLabelTextSize(ICON_TEXT_SIZE);
                oldIconView.setIconShape(AppUtil.dpToPxFrame(ICON_TEXT_SIZE), AppUtil.dpToPxFrame(ICON_TEXT_SIZE));
                oldIconView.setIcon(oldPriceUrl);
            }

            if (null != newIconView) {
                newIconView.setVisibility(View.VISIBLE);
                newIconView.setDrawablePullover(drawablePullover);
                newIconView.setLabelColor(Color.WHITE, Color.WHITE);
                newIconView.setLabelTextSize(ICON_TEXT_SIZE);
                newIconView.setIconShape(AppUtil.dpToPxFrame(ICON_TEXT_SIZE), AppUtil.dpToPxFrame(ICON_TEXT_SIZE));
                newIconView.setIcon(newPriceUrl);
            }

            if (null != tvCenter) {
                tvCenter.setVisibility(View.VISIBLE);
                // The font-tag tail is rendered as HTML text in the centre slot rather than as an
                // icon.
                tvCenter.setText(Html.fromHtml(newPriceUrl_tag));
                tvCenter.setTextSize(ICON_TEXT_SIZE);
            }
        }
    }

    /**
     * 设置封面
     */
    private void bindCover(View parentView, int id, String coverImgUrl, String url, IDrawablePullover drawablePullover) {
        // Nothing is bound when coverImgUrl is null, so the view keeps what it showed before; url
        // is layered over the cover as a mask image.
        if (null != parentView && id != 0 && null != coverImgUrl) {
            StyleBookCoverView coverView = parentView.findViewById(id);
            coverView.setCoverStyleWithoutShadow(BookCoverLayout.CoverStyle.LARGER);
            coverView.setDrawablePullover(drawablePullover);
            coverView.setDefaultBookCoverResId(R.drawable.shelf_default_cover1);
            coverView.setMainImageUrl(coverImgUrl);
            coverView.setMaskImageUrl(url);
            coverView.setIsNeedImageSelector(false);
        }
    }

    /**
     * 设置内容部分解析
     */
    private void bindOtherInfo(View rootView, int id, final ProtocolData.PortalItem_Style8 style, final FormItem item, IDrawablePullover drawablePullover) {
        // style must be non-null, since bookOtherInfo is read before any other check.
        String s = style.bookOtherInfo;
        if (null != rootView && id != 0) {
            TextView content = rootView.findViewById(id);
            // The cursor is hidden whenever the view exists, even when there is no text to show.
            if (null != content)
                content.setCursorVisible(false);
            // Empty text leaves both the view's earlier text and otherInfoText unchanged.
            if (!TextUtils.isEmpty(s) && null != content) {
                // Each link click passes the clicked URL, together with this style and form, to
                // ItemActionHelper.invokeAction.
                SimpleUrlSpan.OnUrlClickListener urlClickListener = new SimpleUrlSpan.OnUrlClickListener() {
                    @Override
                    public void onClick(String url_user, View view) {
                        // Link clicks are ignored while isClickAllowed returns false.
                        if (!AppUtil.isClickAllowed(view.hashCode(), 1000)) {
                            return;
                        }
                        ItemActionHelper.invokeAction(view, null, NdDataConst.FormStyle.DETAIL_WEB, style, item, url_user);
                    }
                };
                // The text goes through StyleHelper.convertStyle and then HtmlWrapper.wrapHtml,
                // which attaches urlClickListener to the links; the cast on the next line needs
                // wrapHtml to return a SpannableStringBuilder.
                CharSequence result = HtmlWrapper.wrapHtml(rootView.getContext(), StyleHelper.convertStyle(s), urlClickListener, -1, true);
                // Kept in otherInfoText so that destroy can detach the listener from its spans.
                content.setText(otherInfoText = (SpannableStringBuilder) result);
                // LinkMovementMethod delivers touches to the link spans; without it the links do
                // not respond.
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Intro text last built by bindOtherInfo; destroy cleans up only this one.
     */
    SpannableStringBuilder otherInfoText;

    /**
     * 设置评分
     *
     * @param rootView root View
     * @param id       View Id
     * @param star     String
     */
    private void bindScore(View rootView, int id, String star) {
        if (null != rootView && id != 0) {
            TextView content = rootView.findViewById(id);
            if (!TextUtils.isEmpty(star) && null != content) {
                // A value that is not a number makes parseFloat throw NumberFormatException.
                float starNum = Float.parseFloat(star);
                // Rounds to one decimal: "4.26" gives 42.6, Math.round gives 43, and 43 / 10 as a
                // float shows "4.3"; "5" shows "5.0".
                content.setText("" + (float) Math.round(starNum * 10) / 10);
            }
        }
    }

    /**
     * 星级设置
     *
     * @param rootView root View
     * @param id       View Id
     * @param star     String
     */
    private void bindRating(View rootView, int id, String star) {
        if (null != rootView && id != 0) {
            RatingBar content = rootView.findViewById(id);
            if (!TextUtils.isEmpty(star) && null != content) {
                float starNum = Float.parseFloat(star);
                // The rating bar gets the parsed value unrounded, unlike the score text built from
                // the same string.
                content.setRating(starNum);
            }
        }
    }

    /**
     * 标题部分等级
     *
     * @param rootView root View
     * @param id       View Id
     * @param url      String
     */
    private void bindLevelImage(View rootView, int id, String url, IDrawablePullover drawablePullover) {
        if (null != rootView && id != 0) {
            ImageView iconView = rootView.findViewById(id);
            if (!TextUtils.isEmpty(url)) {
                // Strips the wrapper markup to leave a bare URL. Example: "&nbsp;<img src='u'/>"
                // becomes "u".
                url = url.replace("&nbsp;", "")
                        .replace("<img src='", "")
                        .replace("'/>", "");
            } else {
                // An empty or null url is still passed on as an empty string, so pullForImageView
                // is called on every bind.
                url = "";
            }
            drawablePullover.pullForImageView(url, iconView);
        }
    }

    /**
     * 简单显示部分
     *
     * @param rootView      root View
     * @param id            View Id
     * @param text          String
     * @param messageString String
     */
    private void bindText(View rootView, int id, String text, String messageString) {
        if (null != rootView && id != 0) {
            TextView content = rootView.findViewById(id);
            // Empty text leaves the view's current text in place.
            if (!TextUtils.isEmpty(text) && null != content) {
                content.setText(text);
            }
        }
    }

    /**
     * Shows vip_panel only for a non-VIP user with a non-empty title. Unlike the bonus card, only
     * the action label is clickable, and the title and action views are looked up from rootView
     * rather than from the panel.
     */
    private void bindVipPanel(View rootView, final ProtocolData.VipLabelInfo baseInfo) {
        View view = rootView.findViewById(R.id.vip_panel);

        if (view == null) return;

        boolean show = baseInfo != null && !baseInfo.isVip && !StringUtil.isNullOrEmpty(baseInfo.title);

        view.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            TextView tvTittle = rootView.findViewById(R.id.vip_title);
            TextView tvAction = rootView.findViewById(R.id.vip_action);
            tvTittle.setText(baseInfo.title);
            tvAction.setText(baseInfo.subTitle);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Same click filtering, analytics event and dispatch through currentItem as
                    // the bonus-card panel.
                    if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    new Analytics2.EventBuilder("Click").setEventId("90010400").setValue("1").send();

                    currentItem.actionListener.onStyleClick(NdDataConst.FormStyle.DETAIL_WEB, baseInfo.ndaction, v, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected void bindHolder(final DetailWebHolder holder, FormItem form, IDrawablePullover drawablePullover, final Context context) {
        // Binding the same FormItem again returns at once, leaving the views and background as
        // they are.
        if (currentItem != form) {
            currentItem = form;

            // form.items must be non-empty with a PortalItem_Style8 first; otherwise get or the
            // cast throws.
            final ProtocolData.PortalItem_Style8 style = (ProtocolData.PortalItem_Style8) form.items.get(0);
            currentStyle = style;

            bindVipPanel(holder.rootView, style.vipInfo);

            bindBonusCard(holder.rootView, style.bonusCardLabelInfo);
            // Passes the book's resID and cover URL to BookSaver.save for every new form.
            BookSaver.save(style.resID, style.img);

            bindText(holder.rootView, R.id.title, style.title, style.titleMessage);

            bindText(holder.rootView, R.id.read_num, style.readNum, ""); //浏览量

            bindRating(holder.rootView, R.id.star, style.star); //星级

            bindScore(holder.rootView, R.id.score, style.star); //分数

            bindLevelImage(holder.rootView, R.id.book_level, style.titleMessage, drawablePullover);  // 等级

            bindCover(holder.rootView, R.id.cover, style.img, style.maskImg, drawablePullover);  //封面
            // priceIcon must be non-null. If it contains the old-price marker, the three-slot
            // old/new price layout is used and the single price icon is hidden; otherwise the
            // three slots are hidden and the single icon shows the whole string.
            if (style.priceIcon.contains(context.getResources().getString(R.string.batch_buy_old_price))) {
                bindOldNewPrice(holder.rootView, R.id.price1, R.id.price2, R.id.price3, style.priceIcon, drawablePullover);
                ((IconView) holder.rootView.findViewById(R.id.price)).setVisibility(View.GONE);
            } else {
                hideView(holder.rootView, R.id.price1);
                hideView(holder.rootView, R.id.price2);
                hideView(holder.rootView, R.id.price3);
                holder.rootView.findViewById(R.id.price).setVisibility(View.VISIBLE);
                bindPriceIcon(holder.rootView, R.id.price, style.priceIcon, drawablePullover);
            }

            bindOtherInfo(holder.rootView, R.id.bookOtherInfo, style, form, drawablePullover);  //简介部分

            // The background is built once per holder: applyPlaceholder stores the drawable in the
            // placeholder view's tag, and later forms keep that background. The tag stays null
            // until a load finishes, so a bind before then starts another load.
            if (holder.placeholderView.getTag() == null) {
                /**
                 * 设置背景--使用书籍封面位于顶部
                 */
                holder.rootView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // rootView was measured at up to the screen width with unbounded height, so its
                // size is known before layout; the crop uses this size.
                final int width = holder.rootView.getMeasuredWidth();
                final int height = holder.rootView.getMeasuredHeight();
                drawablePullover.pullDrawable(context, style.img, 0, null, new BitmapConfig() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {

                        Bitmap target = Bitmap.createBitmap(bitmap);

                        // Crops to the root's aspect ratio: a 1080 by 540 root gives a ratio of
                        // 2.0 and passes 270 as the second CropTransform argument.
                        float ratio = (float) width / height;
                        target = new CropTransform(ratio, (width / 4), 1.0f).apply(target);

                        // A failed crop makes process return null instead of blurring.
                        if (null == target) return null;
                        target = new BlurTransform(20, true).apply(target);

                        return target;
                    }
                }, new IDrawablePullover.DisplayCallbackAdapter() {
                    @Override
                    public void onError(String uri, int errorId, String message) {
                        // Load errors fall back to the bundled default detail background.
                        applyPlaceholder(context.getResources().getDrawable(R.drawable.default_detail_book_bg));
                    }

                    @Override
                    public void onBitmapLoaded(int requestId, Bitmap bitmap, String imageUri) {
                        // A null bitmap counts as an error and gets the default background.
                        if (bitmap == null) {
                            onError(imageUri, 0, "");
                            return;
                        }
                        applyPlaceholder(new BitmapDrawable(context.getResources(), bitmap));
                    }

                    // Marks the holder as done by tagging the placeholder view, then fades the
                    // drawable in by animating its alpha from 0 to 255. Alpha is zeroed before the
                    // drawable is set, so it never appears at full opacity first.
                    private void applyPlaceholder(Drawable background) {
                        holder.placeholderView.setTag(background);
                        background.setAlpha(0);
                        SystemUtil.setBackgroundCompat(holder.rootView, background);
                        ValueAnimator va = ValueAnimator.ofInt(0, 255);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                Integer value = (Integer) valueAnimator.getAnimatedValue();
                                background.setAlpha(value);
                            }
                        });
                        va.start();
                    }
                });
            }
        }
    }

    @Override
    public void destroy() {
        // Clears the URL click listener on each SimpleUrlSpan of the last intro text, so the spans
        // no longer hold that listener, which captures the bound style and form.
        if (otherInfoText != null) {
            SimpleUrlSpan[] spans = otherInfoText.getSpans(0, otherInfoText.length(), SimpleUrlSpan.class);
            for (SimpleUrlSpan span : spans) {
                span.setOnUrlClickListener(null);
            }
        }
        super.destroy();
    }

    @Override
    protected DetailWebHolder createHolder(Context context, View convertView) {
        DetailWebHolder holder = new DetailWebHolder();
        holder.rootView = convertView;
        // Top padding is the top bar height, plus the navigation bar padding from SmartBarUtils,
        // plus 13 dp, which pushes the content below a bar drawn over this item; the other padding
        // is kept.
        int navBarHeight = (int) (context.getResources().getDimension(R.dimen.syt_top_bar_height) +
                SmartBarUtils.getNavigationBarPaddingTop(context)) + AppUtil.dpToPxFrame(13f);
        holder.rootView.setPadding(
                holder.rootView.getPaddingLeft(),
                navBarHeight,
                holder.rootView.getPaddingRight(),
                holder.rootView.getPaddingBottom()
        );
        // This selector background stays until applyPlaceholder replaces it with the blurred
        // cover.
        holder.rootView.setBackgroundResource(R.drawable.bg_style_item_selector);
        // The placeholder view is not added to any layout here; it only carries the tag that marks
        // the background as loaded.
        holder.placeholderView = new View(context);
        return holder;
    }


    /**
     * Holds the item's root view and the placeholder whose tag records the loaded background.
     */
    public class DetailWebHolder implements ItemHolder {
        public View rootView;
        public View placeholderView;
    }
}
