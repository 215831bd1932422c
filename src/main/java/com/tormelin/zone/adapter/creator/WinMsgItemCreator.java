/*
 * Builds and fills a list row for a style-5 portal item. The row holds a title and subtitle, up to
 * three cover images, HTML shown as an underlined link or an embedded web view, an introduction
 * that collapses behind an expand button, and a tap-to-play voice clip with a seek bar. createView
 * inflates only when no holder can be reused, keeps child views in a ViewHolder tagged on the
 * root, then calls bindData. boundItem makes both skip the item bound last. Expand state, player
 * and seek bar are creator fields shared by every row it binds.
 */
package com.tormelin.zone.adapter.creator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.Analytics;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlUtil;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.common.view.SuperWebView;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.adapter.ItemData;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfigManager;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.ralmetix.util.PayUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row reads the first element of FormItem.items, which must be a non-empty ArrayList of
 * PortalItem_Style5.
 */
public class WinMsgItemCreator extends BaseDividerCreator<FormItem> {
    private static final String TAG = "WinMsgItemCreator";
    /**
     * Passed as the second argument to HtmlWrapper.wrapHtml when the HTML is prepared for the web
     * view.
     */
    private static final int HTML_WRAP_WIDTH = 27;
    private IDrawablePullover drawablePuller;
    /**
     * Item bound last; createView and bindData compare it by reference and skip work when the same
     * item comes back.
     */
    private FormItem boundItem;
    private ProtocolData.PortalItem_Style5 portalStyle;
    /**
     * Static, so every instance shares it; progressUpdater polls it and stops once it is missing
     * or cleared.
     */
    public static WeakReference<MediaPlayer> currentPlayerRef;
    public static WeakReference<TextView> voiceTextRef;
    private Context context;
    /**
     * Always the inverse of expanded after a toggle; bindData uses it to choose between the row
     * limit and unlimited lines.
     */
    private boolean limitLines = true;
    private long pressStartTime = 0;
    private long pressEndTime = 0;
    private long lastUpdateTime = 0;
    private long lastSeekTime = 0;
    /**
     * Shared by every row this creator binds, so toggling one row changes the state the next bound
     * row starts from.
     */
    boolean expanded = false;
    /**
     * Extra line spacing of the introduction view in pixels, read at inflation; before Lollipop it
     * is added to the expand button's bottom margin.
     */
    private int lineSpacing = 0;
    public TextView voiceTextView;
    public MediaPlayer mediaPlayer;
    /**
     * True from prepareAsync until onPrepared or onError; taps on the voice row are ignored
     * meanwhile.
     */
    private boolean voicePreparing = false;
    public SeekBar seekBar;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this creator.
     */
    Handler handler = new Handler();
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Copies the player position into seekBar every 900 ms by reposting itself; the loop
            // ends when the weak reference is missing or empty, or when a call throws, since the
            // catch does not repost.
            try {
                if (currentPlayerRef != null && currentPlayerRef.get() != null) {
                    seekBar.setProgress(currentPlayerRef.get().getCurrentPosition());
                    handler.postDelayed(progressUpdater, 900);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        int progressValue;

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar bar) {
            // Only records the touch for analytics.
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        // Only user drags seek; the seek bar's max is the clip duration in milliseconds, set in
        // onPrepared, so progress goes straight to seekTo.
        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromUser) {
            MediaPlayer mp = mediaPlayer;
            if (mp != null && fromUser) {
                progressValue = progress * mp.getDuration()
                        / bar.getMax();
                mediaPlayer.seekTo(progress);

            }
        }
    };

    /**
     * Defaults to true when the item has no extras or the key is absent.
     */
    private boolean getShowExtend(ItemData data) {
        Bundle extras = data.extras;
        return extras == null || extras.getBoolean("item_show_extend", true);
    }

    /**
     * Creates the extras bundle on first use so the flag lives on the item itself.
     */
    private void setShowExtend(ItemData data, boolean showExtend) {
        if (data.extras == null)
            data.extras = new Bundle();
        data.extras.putBoolean("item_show_extend", showExtend);
    }

    /**
     * view must be the expand button with its FormItem as tag, as set in bindData. Marks the
     * item's extend flag false and applies the row limit unless expanded or maxRows is not
     * positive. Before Lollipop a collapsed row gets a bottom margin of lineSpacing, e.g. 6 px,
     * and an expanded one 0; from Lollipop on it is always 0. The selected state lets the button's
     * drawable follow expanded.
     */
    private void refreshExpandState(View view, TextView introForShow) {
        FormItem item = (FormItem) view.getTag();
        ImageView extendView = (ImageView) view;
        ArrayList<ProtocolData.PortalItem_Style5> list = (ArrayList<ProtocolData.PortalItem_Style5>) item.items;
        ProtocolData.PortalItem_Style5 portalStyle = list.get(0);
        setShowExtend(item, false);
        if (introForShow != null) {
            if (portalStyle.maxRows > 0) {
                introForShow.setMaxLines(expanded ? Integer.MAX_VALUE : portalStyle.maxRows);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) extendView.getLayoutParams();
            int bottomMargin = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? lineSpacing : 0;
            params.bottomMargin = !expanded ? bottomMargin : 0;
            extendView.setSelected(expanded);
            extendView.setLayoutParams(params);
        }
    }

    /**
     * Child views found once at inflation and kept as the root view's tag, so a reused row skips
     * the lookups.
     */
    private class ViewHolder implements ItemHolder {
        public StyleBookCoverView[] coverViews = new StyleBookCoverView[3];
        public LinearLayout introduceLayout;
        public LinearLayout contentLayout;//布局Win_Msg
        public TextView titleView;//标题
        public TextView subTitleView;//副标题
        LinearLayout.LayoutParams subTitleParams;
        public TextView linkText;
        public LinearLayout.LayoutParams introduceParams;
        public SuperWebView webView;
        public ImageView extendButton; //扩展
        public RelativeLayout voiceLayout;
        public TextView voiceText;
        public TextView voiceTimeText;
        public SeekBar voiceSeekBar;
        public TextView introduceView;
        public IDrawablePullover pullover = DrawablePulloverHolder.getPullover();

        /**
         * Returns early on an empty list; otherwise each image URL is requested through the
         * holder's pullover and set as a large cover on the slot with the same index, with the
         * whole list as that slot's tag. Slots exist for indexes 0 to 2 only.
         */
        public void setImages(List<ProtocolData.PortalItem_Style5_Img> list) {
            if (coverViews == null || list.isEmpty())
                return;
            for (int i = 0; i < list.size(); i++) {
                coverViews[i].setTag(list);
                pullover.pullDrawable(context, list.get(i).Img, 0, 0, 0, null);
                coverViews[i].setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
                coverViews[i].setBookCover(list.get(i).Img, 0, pullover);
            }
        }
    }

    /**
     * Handles SSL errors and link taps inside the embedded HTML; context must be an Activity
     * because it is cast when a link is dispatched.
     */
    private static class LinkWebViewClient extends WebViewClient {
        private Context context;

        public LinkWebViewClient(Context c) {
            context = c;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            // Whether to continue past a certificate error is left to PayUtil.isSslErrorAllowed;
            // otherwise the load is cancelled.
            if (PayUtil.isSslErrorAllowed(view, error)) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is converted first and then offered to the action dispatcher, whose return
            // value tells the WebView whether the load was taken over.
            String u = ZoneConfigManager.convertUrl(url);
            return NdActionDispatcher.getInstance((Activity) context).dispatchLink(view, u, new NdActionBase.OnActionDispatchedListener() {
                @Override
                public boolean onDispatched(WebView view, String url) {
                    // Empty dispatched URLs are dropped; tel: links open the dialer with that
                    // number and anything else opens ShowInfoBrowserActivity with the resolved
                    // URL. Returning true reports the link as handled.
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("tel:")) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
                            intent.putExtra("code_visit_url", UrlUtil.resolveUrl(context, url));
                            context.startActivity(intent);
                        }
                    }
                    return true;
                }
            }, null, false);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View createView(Context context, IDrawablePullover nd,
                           FormItem item, View viewOld, ViewGroup parent) {
        // When the same item is asked for again, nothing is rebuilt and the old view is returned.
        if (boundItem != item) {
            boundItem = item;
            final ArrayList<ProtocolData.PortalItem_Style5> list = (ArrayList<ProtocolData.PortalItem_Style5>) item.items;
            portalStyle = list.get(0);
            ViewHolder holder;
            // Any view whose tag is an ItemHolder is reused as it stands; the cast assumes that
            // holder is this class's ViewHolder.
            if (viewOld != null && viewOld.getTag() instanceof ItemHolder) {
                holder = (ViewHolder) viewOld.getTag();
            } else {
                holder = new ViewHolder();
                LinearLayout root = (LinearLayout) (LayoutInflater.from(context)
                        .inflate(R.layout.style_win_msg, null));
                View introceView = root.findViewById(R.id.carton_introduce);
                holder.introduceLayout = (LinearLayout) introceView;
                List<ProtocolData.PortalItem_Style5_Img> images = portalStyle.IntroceImg;
                holder.coverViews[0] = (StyleBookCoverView) introceView.findViewById(R.id.introce_img1);
                holder.coverViews[1] = (StyleBookCoverView) introceView.findViewById(R.id.introce_img2);
                holder.coverViews[2] = (StyleBookCoverView) introceView.findViewById(R.id.introce_img3);
                // Cover visibility comes from this item's image count: with two images slots 0 and
                // 1 show and slot 2 turns INVISIBLE, keeping its space; with none the whole strip
                // is GONE.
                holder.introduceLayout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
                int size = images.size();
                for (int i = 0; i < 3; i++) {
                    holder.coverViews[i].setVisibility(size > i ? View.VISIBLE : View.INVISIBLE);
                }
                // Stored for ViewHolder.setImages, which reads the creator's context field.
                this.context = context;
                for (int i = holder.coverViews.length - 1; i >= 0; --i) {
                    // Cover taps only pass through the throttle and analytics listener.
                    holder.coverViews[i].setOnClickListener(throttledClickListener);
                }
                RelativeLayout view = (RelativeLayout) root.findViewById(R.id.win_msg);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.layout);
                holder.titleView = (TextView) holder.contentLayout.findViewById(R.id.titleView);
                holder.subTitleView = (TextView) holder.contentLayout.findViewById(R.id.subTitleView);
                holder.subTitleParams = (LinearLayout.LayoutParams) holder.subTitleView.getLayoutParams();
                holder.linkText = (TextView) holder.contentLayout.findViewById(R.id.extend);
                holder.linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.linkText.getPaint().setAntiAlias(true);
                holder.linkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Throttled per view to one accepted click in 1000 ms; a rejected click is
                        // still tracked.
                        if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The tag holds the href set by bindData; an empty one leaves the click
                        // without effect.
                        String url = (String) v.getTag();
                        if (!StringUtil.isEmpty(url)) {
                            Intent intent = new Intent(context, ShowInfoBrowserActivity.class);
                            intent.putExtra("code_visit_url", url);
                            context.startActivity(intent);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // the web view stub is inflated lazily when the item needs it
                holder.titleView.setTag(holder.contentLayout.findViewById(R.id.superwebviewlayout));
                RelativeLayout voiceLayoutView = (RelativeLayout) holder.contentLayout.findViewById(R.id.layoutvoice);
                TextView voiceText = (TextView) voiceLayoutView.findViewById(R.id.voiceText);
                TextView voiceTimeText = (TextView) voiceLayoutView.findViewById(R.id.voiceTimeText);
                holder.voiceText = voiceText;
                holder.voiceTimeText = voiceTimeText;
                holder.voiceLayout = voiceLayoutView;
                holder.voiceSeekBar = (SeekBar) holder.contentLayout.findViewById(R.id.seekbar);
                holder.introduceView = (TextView) holder.contentLayout.findViewById(R.id.introduce);
                holder.introduceParams = (LinearLayout.LayoutParams) holder.introduceView.getLayoutParams();
                final ViewHolder finalHolder = holder;
                holder.extendButton = (ImageView) view.findViewById(R.id.rightExtend);
                holder.extendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Both flags flip together, then refreshExpandState reapplies the row
                        // limit and margin.
                        expanded = !expanded;
                        limitLines = !expanded;
                        refreshExpandState(v, finalHolder.introduceView);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                holder.extendButton.setVisibility(View.GONE);
                try {
                    // getLineSpacingExtra is missing on older platforms; the NoSuchMethodError
                    // falls back to no extra spacing.
                    lineSpacing = (int) holder.introduceView.getLineSpacingExtra();
                } catch (NoSuchMethodError ex) {
                    ex.printStackTrace();
                    lineSpacing = 0;
                }
                holder.introduceView.getLineHeight();
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) holder.extendButton.getLayoutParams();
                // Before Lollipop the button's bottom margin also absorbs the line spacing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    rLayoutParams.bottomMargin = AppUtil.dpToPxFrame(5) + lineSpacing;
                } else {
                    rLayoutParams.bottomMargin = AppUtil.dpToPxFrame(5);
                }
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // A tap on the content area acts as a tap on the expand button, but only
                        // while that button is visible.
                        if (finalHolder.extendButton != null && finalHolder.extendButton.getVisibility() == View.VISIBLE) {
                            finalHolder.extendButton.performClick();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                viewOld = root;
                viewOld.setTag(holder);
                // Cleared so the bindData call below treats the item as new and fills the freshly
                // inflated views.
                boundItem = null;
            }
            bindData(holder, item, nd, context);
        }
        return viewOld;
    }

    final private static int PADDING = 15;

    protected void bindData(final ViewHolder holder, final FormItem item,
                            IDrawablePullover nd, final Context context) {

        // 15 dp in pixels; twice this is taken off the screen width when measuring the
        // introduction.
        int padding = AppUtil.dpToPxRounded(PADDING);
        // Introduction top margin in dp: 4 when a title or subtitle is present, otherwise 10,
        // converted to pixels before use.
        int mtI = 10;
        if (boundItem != item) {
            boundItem = item;
            // Read before refreshExpandState below sets the flag to false.
            boolean showExtend = getShowExtend(item);
            final ArrayList<ProtocolData.PortalItem_Style5> list = (ArrayList<ProtocolData.PortalItem_Style5>) boundItem.items;
            ProtocolData.PortalItem_Style5 portalStyle = list.get(0);

            // The subtitle sits 2 dp below a title, or 10 dp from the top when there is no title.
            holder.subTitleParams.topMargin = AppUtil.dpToPxRounded(TextUtils.isEmpty(portalStyle.title) ? 10 : 2);
            if (!TextUtils.isEmpty(portalStyle.title) || !TextUtils.isEmpty(portalStyle.subTitle))
                mtI = 4;
            mtI = AppUtil.dpToPxRounded(mtI);
            List<ProtocolData.PortalItem_Style5_Img> images = portalStyle.IntroceImg;
            drawablePuller = DrawablePulloverHolder.getPullover();
            holder.setImages(images);
            boolean hasTitle = !TextUtils.isEmpty(portalStyle.title);
            holder.titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            if (hasTitle) {
                holder.titleView.setText(portalStyle.title);
            }
            boolean hasSubTitle = !TextUtils.isEmpty(portalStyle.subTitle);
            holder.subTitleView.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
            if (hasSubTitle) {
                holder.subTitleView.setText(portalStyle.subTitle);
                holder.subTitleParams.topMargin = AppUtil.dpToPxRounded(TextUtils.isEmpty(portalStyle.title) ? 10 : 2);
            }

            // HTML that is empty, or only a <br> after trimming, counts as absent.
            final boolean hasHtml = !TextUtils.isEmpty(portalStyle.innerHtml) && !"<br>".equals(portalStyle.innerHtml.trim());
            final boolean hasLink = !TextUtils.isEmpty(portalStyle.href);
            // With both HTML and href the HTML is shown as underlined text that opens the href;
            // HTML without an href goes to the web view instead.
            holder.linkText.setVisibility(hasHtml && hasLink ? View.VISIBLE : View.GONE);
            if (hasHtml && hasLink) {
                Spanned spanned = Html.fromHtml(portalStyle.innerHtml);
                holder.linkText.setText(spanned);
                holder.linkText.setTag(portalStyle.href);
            }

            if (hasHtml && !hasLink) {
                holder.contentLayout.setPadding(0, 0, 0, 0);
                holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.uniform_line));
                SuperWebView h;
                // The stub kept in the title tag is inflated on the first HTML item for this
                // holder, and clearing the tag stops a second inflation; later HTML items reuse
                // holder.webView.
                if (holder.titleView.getTag() != null) {
                    h = (SuperWebView) (((ViewStub) holder.titleView.getTag()).inflate().findViewById(R.id.superwebview));
                    holder.titleView.setTag(null);
                    try {
                        // JavaScript is enabled inside a try so a failure there does not stop the
                        // rest of the web view setup.
                        h.getSettings().setJavaScriptEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    h.setBackgroundColor(context.getResources().getColor(R.color.common_background));
                    h.setWebViewClient(new LinkWebViewClient(context));
                    holder.webView = h;
                }
                // The wrapped HTML is loaded with empty base and history URLs, and the same
                // arguments then go to the analytics helper.
                String data = HtmlWrapper.wrapHtml(portalStyle.innerHtml, HTML_WRAP_WIDTH);
                holder.webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
                SensorsDataAutoTrackHelper.loadDataWithBaseURL2(holder.webView,"",data, "text/html", "utf-8", "");
            }
            // A web view kept from an earlier item is hidden when this item has a link or no HTML.
            if (holder.webView != null) {
                holder.webView.setVisibility((hasHtml && !hasLink) ? View.VISIBLE : View.GONE);
            }
            boolean hasIntroduce = !TextUtils.isEmpty(portalStyle.introduce);
            boolean hasVoice = !TextUtils.isEmpty(portalStyle.voiceAddress);
            // Initial button state comes from the item's extend flag; for items with an
            // introduction the line count check below replaces it.
            holder.extendButton.setVisibility(showExtend ? View.GONE : View.VISIBLE);
            holder.introduceView.setVisibility(hasIntroduce ? View.VISIBLE : View.GONE);
            if (hasIntroduce) {
                holder.introduceParams.topMargin = mtI;

                // Zero or a negative maxRows means no limit.
                int maxRows = portalStyle.maxRows;
                if (maxRows <= 0) {
                    maxRows = Integer.MAX_VALUE;
                }
                holder.introduceView.setMaxLines(limitLines ? maxRows : Integer.MAX_VALUE);
                try {
                    // Raw newlines become <br/> because Html.fromHtml treats them as plain
                    // whitespace; a parse failure is printed and the previous text stays.
                    holder.introduceView.setText(Html.fromHtml(portalStyle.introduce.replaceAll("[\\n]", "<br/>")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The tag lets refreshExpandState and the click handler find the item from the
                // button alone.
                holder.extendButton.setTag(boundItem);
                refreshExpandState(holder.extendButton, holder.introduceView);
                // The plain text is measured at screen width minus twice the padding, with no
                // extra spacing. On a 1080 px screen with 45 px padding the width is 990 px. If
                // the text needs 6 lines and maxRows is 4 the expand button shows; with no limit
                // it never does.
                String str = holder.introduceView.getText().toString();
                int maxW = context.getResources().getDisplayMetrics().widthPixels - (padding << 1);
                StaticLayout layout = new StaticLayout(str, holder.introduceView.getPaint(), maxW, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false);
                int lines = layout.getLineCount();
                holder.extendButton.setVisibility(maxRows < lines ? View.VISIBLE : View.GONE);
            }
            if (hasVoice) {
                // The label is kept both in a field and in the static weak reference.
                voiceTextView = holder.voiceText;
                voiceTextRef = new WeakReference<>(voiceTextView);
                holder.voiceText.setText(portalStyle.voiceTitle);
                holder.voiceTimeText.setText(portalStyle.voiceLong);
                seekBar = holder.voiceSeekBar;
                // Every voice item binds the same seekBar field and listener, so the last bound
                // voice row receives progress updates.
                seekBar.setOnSeekBarChangeListener(this.seekListener);
                final String voiceAddress = portalStyle.voiceAddress;
                holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // A tap while the player prepares is ignored: playback starts by itself
                        // once preparation finishes.
                        if (!AppUtil.isClickAllowed(v.hashCode(), 1000) || voicePreparing) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // With a player present a tap toggles pause and play; the label is
                        // selected while paused or stopped.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                holder.voiceText.setSelected(true);
                            } else {
                                mediaPlayer.start();
                                holder.voiceText.setSelected(false);
                            }
                        } else {
                            Analytics.onEvent(context, "30020", "书城_详情_有声预读");
                            holder.voiceText.setSelected(false);
                            //初始化播放器
                            Uri uri = Uri.parse(voiceAddress);
                            // The player is prepared asynchronously so the source is not opened
                            // on the UI thread. Playback starts once preparation finishes.
                            mediaPlayer = new MediaPlayer();
                            // Published through the static weak reference that progressUpdater
                            // polls.
                            currentPlayerRef = new WeakReference<>(mediaPlayer);
                            try {
                                mediaPlayer.setDataSource(context, uri);
                            } catch (IOException | RuntimeException e) {
                                e.printStackTrace();
                                // A bad source releases the player, clears both references, marks
                                // the label stopped and shows the cannot-play toast.
                                mediaPlayer.release();
                                mediaPlayer = null;
                                // On failure the reference holds null, and progressUpdater stops
                                // on its next run.
                                currentPlayerRef = new WeakReference<MediaPlayer>(null);
                                holder.voiceText.setSelected(true);
                                ToastUtil.showToast(R.string.cannot_play);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer player) {
                                    voicePreparing = false;
                                    player.start();
                                    handler.post(progressUpdater);
                                    holder.voiceSeekBar.setMax(player.getDuration());
                                }
                            });
                            //设置播放事件
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    //播放完毕之后作什么事情
                                    mediaPlayer.release();
                                    holder.voiceText.setSelected(true);
                                    mediaPlayer = null;
                                }
                            });

                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    voicePreparing = false;
                                    mediaPlayer.reset();
                                    ToastUtil.showToast(R.string.cannot_play);
                                    return false;
                                }
                            });
                            // Set before prepareAsync so taps arriving before onPrepared or
                            // onError are ignored.
                            voicePreparing = true;
                            mediaPlayer.prepareAsync();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                // Items without a voice address hide both the voice row and its seek bar.
                holder.voiceLayout.setVisibility(View.GONE);
                holder.voiceSeekBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only applies the 1000 ms throttle and records the click; accepted clicks have no further
     * action here.
     */
    private View.OnClickListener throttledClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtil.isClickAllowed(v.hashCode(), 1000)) {
                // 1000 毫秒内第二次点击无效
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
