/*
 * Builds the comment section of a style-driven page. bindData turns a PortalForm, or a single
 * comment item, into a vertical container of comment rows; for comment types 1 to 5 a header sits
 * on top, and its button depends on the type read from the bundle. createCommentView inflates each
 * row and fills in user info, cover, avatar or logo, the score and content text, child replies and
 * counters, and tags the row with its comment ID. notifyPaging hands the paging info captured
 * during binding to the paging view. A static popup shared across instances shows the controls for
 * a comment, and onApproveResult toggles the current user's support and vote on the matching item,
 * then patches the existing row found by its tag.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.parser.html.HtmlFormatter;
import com.tormelin.common.CommentCallbackRegistry;
import com.tormelin.common.ImageCache;
import com.tormelin.common.ImageSize;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.common.view.AlignedImageSpan;
import com.tormelin.common.view.ILinearLayout;
import com.tormelin.common.view.ImageTextParser;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.ImgType;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.convert.BooleanUtil;
import com.tormelin.zone.ndaction.NdActionListener;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.AddPosition;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleAvatarView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.UpdateMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 评论样式布局View
 */
public class StyleCommentFormView extends FormView implements ApproveCallback {
	/**
	 * Static, so this flag, the popup and popupCommentId are shared by every instance;
	 * showControlPopup uses them to skip reopening for a second tap on the same comment.
	 */
	static boolean popupShowing;
	/** 评论操作浮动窗 */
	public static PopupWindow popupWindow;
	/**
	 * ID of the comment whose popup was last opened; dismissPopup resets it to "".
	 */
	static String popupCommentId = "";
	/**
	 * Holds the IDs registered with CommentCallbackRegistry through registerCommentCallback, and
	 * release unregisters each one. Being static, the set collects IDs from all instances.
	 */
	static Set<String> commentIds = new HashSet<String>();
	/**
	 * Filled in both bindData branches from the style layout's int config, as a decimal string.
	 */
	String pandaRestype;
	private ImageSize coverSize;
	/**
	 * The cover size shrunk by 1 dip in each dimension; it is used to derive itemWidth.
	 */
	private ImageSize innerCoverSize;
	/**
	 * Created once when the form has more records than items; reset clears it so the next bind can
	 * create it again.
	 */
	private PageInfo pagingParams;
	/**
	 * Vertical list holding the header and the comment rows. It is reused across binds unless
	 * updateMode is NONE, and hasHeader, findViewAt and refreshItemView all search it.
	 */
	LinearLayout container;
	private View headerView;
	private int itemWidth;
	/**
	 * Read from the bundle key "FrameCommentType", and 0 when that key is missing. It keeps its
	 * previous value when bindData gets a null bundle.
	 */
	private int commentType;
	/**
	 * True when the host activity was started with the user-grade extra; it enables the
	 * empty-state tip and the look-book button.
	 */
	private boolean fromUserGrade;
	/** Android 2.3 (API 9/10) */
	private final boolean legacyAndroid = Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
	NdActionListener actionListener = new CommentActionListener(this);
	Context context;

	public StyleCommentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public StyleCommentFormView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Also drops the paging info so the next bindData can build it again.
	 */
	@Override
	public final void reset() {
		super.reset();
		this.pagingParams = null;
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.COMMENT;
	}

	/**
	 * Accepts either a whole PortalForm or one PortalItem_BaseStyle. The item path reads
	 * "data_index" and "data_size" from the bundle. Only in NONE mode is the container handed to
	 * setFormContent, because the other modes edit a container that is already attached.
	 */
	@Override
	public final <E> void bindData(E data, Bundle bundle) {
		LinearLayout container = null;
		super.bindData(data, bundle);
		this.coverSize = ImageCache.getDrawableSize(R.drawable.defaultbook_cover_b);
		// Example: a 100x130 px cover at 2 px per dip gives a 98x128 px inner size.
		this.innerCoverSize = new ImageSize(coverSize.width - DensityUtil.dipToPx(1.0F), coverSize.height - DensityUtil.dipToPx(1.0F));
		Activity activity = getActivity();
		if (activity != null) {
			fromUserGrade = activity.getIntent().getBooleanExtra("param_key_from_usergrade", false);
		}
		// Width left for text beside the cover. Example: a 1080 px screen, a 98 px inner cover and
		// 52 dip at 3 px per dip (156 px) leave 826 px.
		itemWidth = ImageSize.getScreenSize().width - innerCoverSize.width - DensityUtil.dipToPx(52.0F);

		if (data != null) {
			// NONE means a fresh build and so a new container; any other mode keeps editing the
			// existing one.
			container = updateMode == UpdateMode.NONE ? null : this.container;
			if (container == null) {
				container = this.container = new LinearLayout(getContext());
				container.setOrientation(LinearLayout.VERTICAL);
			}
			if (data instanceof ProtocolData.PortalForm) {
				ProtocolData.PortalForm form = (ProtocolData.PortalForm) data;
				int subTabIndex = 0;
				if (bundle != null) {
					// Missing keys read as 0, so a bundle without "FrameCommentType" builds no
					// header.
					commentType = bundle.getInt("FrameCommentType");
					subTabIndex = bundle.getInt("item_sub_tab_index", 0);
				}

				// Only types 1 to 5 get a header. The inflated header is kept in headerView and
				// reused on later binds instead of being inflated again.
				if (1 == commentType || 2 == commentType || 3 == commentType || 4 == commentType || 5 == commentType) {
					View headerView = this.headerView;
					if (headerView == null) {
						headerView = View.inflate(getContext(), R.layout.comment_header, null);
					}

					TextView captionView = (TextView) headerView.findViewById(R.id.caption);
					captionView.setText(form.caption);
					if (!TextUtils.isEmpty(form.subCaption)) {
						TextView subCaptionView = (TextView) headerView.findViewById(R.id.subcaption);
						subCaptionView.setText(form.subCaption);
						subCaptionView.setVisibility(View.VISIBLE);
					}

					TextView buttonView = (TextView) headerView.findViewById(R.id.button);
					header: {
						// The button is hidden when there is no tab caption, except for type 3,
						// which always shows it with its own text.
						if (TextUtils.isEmpty(form.tabButtonCaption) && 3 != commentType) {
							buttonView.setVisibility(View.GONE);
						} else {
							buttonView.setText(form.tabButtonCaption);
							Drawable buttonDraw = null;
							if (1 == commentType) {
								buttonDraw = getResources().getDrawable(R.drawable.comment_write_icon);
							} else if (2 == commentType) {
								buttonDraw = getResources().getDrawable(R.drawable.monthcomment_icon);
							} else if (3 == commentType) {
								buttonView.setTextColor(getResources().getColorStateList(R.color.item_caption_color));
								buttonView.setBackgroundResource(R.drawable.btn_favorites_shop);
								// Type 3 replaces the caption with a fixed string and restyles the
								// button; it gets no icon and no click listener below.
								buttonView.setText(R.string.book_delcomment);
							} else if (4 == commentType) {
								buttonDraw = getResources().getDrawable(R.drawable.reward_comment_icon);
							} else {
								// For a type outside 1 to 5, the labelled break leaves the block
								// with headerView null and skips setLayoutFlag.
								if (5 != commentType) {
									headerView = null;
									break header;
								}
								buttonDraw = getResources().getDrawable(2130837724);
							}
							if (null != buttonDraw) {
								// Compound drawables need bounds; the intrinsic size keeps the
								// icon at its natural scale, next to a 1 dip gap.
								buttonDraw.setBounds(0, 0, buttonDraw.getIntrinsicWidth(), buttonDraw.getIntrinsicHeight());
								buttonView.setCompoundDrawables(buttonDraw, null, null, null);
								buttonView.setCompoundDrawablePadding(DensityUtil.dipToPx(1.0F));
							}

							if (1 == commentType || 2 == commentType || 4 == commentType || 5 == commentType) {
								buttonView.setOnClickListener(new HeaderButtonClickListener(this, form));
							}
						}
						// Reached both when the button is hidden and when it is shown.
						setLayoutFlag(buttonView, 2);
					}
					this.headerView = headerView;
					// Only a fresh build adds the header, because in update modes it is already in
					// the container.
					if (updateMode == UpdateMode.NONE) {
						addItemView(container, this.headerView);
					}
				}

				this.pandaRestype = getIntConfig("data_old_panda_restype", 0) + "";

				// Empty state: no form, a style other than COMMENT, or no items. The tip is shown
				// only when the screen was opened from user grade.
				if (form == null || form.style != FormStyle.COMMENT.value || form.dataItemList == null || form.dataItemList.isEmpty()) {// 没有数据
					if (fromUserGrade) {
						String desc = form.caption;
						if (container != null) {
							DisplayMetrics dm = getResources().getDisplayMetrics();
							int pxScreenHeight = dm.heightPixels;
							int pxStatusBar = StatusBarUtil.getStatusBarHeight(getActivity());
							int pxSuccessHight = ImageCache.getDrawableSize(R.drawable.comment_empty).height;
							// Screen height minus the status bar, a fixed 174 dip and the height
							// of the empty image.
							int pxHeight = pxScreenHeight - pxStatusBar - DensityUtil.dipToPx(174.0F) - pxSuccessHight;

							// add tips
							LinearLayout linearLayout = new LinearLayout(getContext());
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							ImageView iv = new ImageView(getContext());
							iv.setImageResource(R.drawable.comment_empty);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER;
							// Example: a 1920 px screen, a 72 px status bar, 174 dip at 3x (522
							// px) and a 300 px image leave 1026 px, so the top margin is 1026/3 −
							// 30 = 312 px.
							lp.topMargin = pxHeight / 3 - DensityUtil.dipToPx(10F);
							linearLayout.addView(iv, lp);

							TextView msg_content = new TextView(getContext());
							msg_content.setText(getResources().getString(R.string.comment_empty, desc));
							msg_content.setTextColor(getResources().getColorStateList(R.color.item_caption_color));
							msg_content.setTextSize(20f);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER;
							lp.topMargin = DensityUtil.dipToPx(20F);
							linearLayout.addView(msg_content, lp);

							container.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						}
					}
				}

				// This is the inverse of the empty test above, so rows are built only when the
				// form carries COMMENT items.
				if (form != null && form.style == FormStyle.COMMENT.value && form.dataItemList != null && !form.dataItemList.isEmpty()) {
					int subCount = form.dataItemList.size();
					// REMOVE clears the item views and adds none.
					if (updateMode == UpdateMode.REMOVE) {
						removeItemViews(container);
					} else {
						// Starts from the number of items already added, so an APPEND builds only
						// the tail of dataItemList.
						int index = getAddedItemCount(container);
						// FRIST inserts a new comment at the top. Each pass reads item 0, and the
						// row counts as last only when the list has one item.
						boolean singleComment = addPosition == AddPosition.FRIST;
						if (updateMode == UpdateMode.APPEND) {
							if (!singleComment) {
								// Before appending, the R.id.line of the child at index − 1 (the
								// former last row) goes through setChildViewDriver, because
								// createCommentView hid that line while the row was last.
								setChildViewDriver(container, index - 1, R.id.line, 0);
							}
							// When the header is in the container, one is taken off the starting
							// index before it is used on dataItemList.
							if (hasHeader()) {
								index--;
							}
						}
						for (; index < subCount; index++) {
							int itemIndex = singleComment ? 0 : index;
							ProtocolData.PortalItem_BaseStyle item = form.dataItemList.get(itemIndex);
							// Items that are not Style9 are skipped, but they still advance index.
							if (item != null && item instanceof ProtocolData.PortalItem_Style9) {
								ProtocolData.PortalItem_Style9 comment = (ProtocolData.PortalItem_Style9) item;
								View itemView = createCommentView(comment, singleComment ? subCount == 1 : isLastItem(index, subCount), form);
								// Adds the reply action only for items that have an href and no
								// replyHref.
								setupReply(itemView, comment, form);
								addItemView(container, itemView);
							}
						}
					}

					// Example: recordCount 50 with 10 items gives paging info with pageIndex 1,
					// pageSize 10 and recordNum 50; 10 records with 10 items give none.
					boolean hasPage = (int) form.recordCount > subCount;
					// Built only once; later binds keep the first values until reset clears them.
					if (hasPage && pagingParams == null) {
						pagingParams = new PageInfo();
						pagingParams.tabIndex = subTabIndex;
						pagingParams.pageIndex = 1;
						pagingParams.pageSize = subCount;
						pagingParams.recordNum = (int) form.recordCount;
						pagingParams.ndAction = form.listButtonAction;
						pagingParams.formView = this;
					}
				}
			} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {
				ProtocolData.PortalItem_BaseStyle baseItem = (ProtocolData.PortalItem_BaseStyle) data;
				int index = bundle.getInt("data_index");
				int size = bundle.getInt("data_size");
				this.pandaRestype = getIntConfig("data_old_panda_restype", 0) + "";
				if (baseItem != null) {
					// The base item is cast straight to Style9 and its row is built with a null
					// form.
					ProtocolData.PortalItem_Style9 cmtItem = (ProtocolData.PortalItem_Style9) baseItem;
					addItemView(container, createCommentView(cmtItem, isLastItem(index, size), null));
				}
			}
		}
		if (updateMode == UpdateMode.NONE) {
			ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setFormContent(container, lp);
		}
	}

	/**
	 * Only the last form in a fresh build feeds a paging view. innerPaging chooses the inner or
	 * the outer view, and a null pagingParams reports that there are no further pages.
	 */
	@Override
	public final <E> void notifyPaging(E data, Bundle bundle) {
		boolean hasPage = false;
		if (updateMode == UpdateMode.NONE && formIndex == lastFormIndex) {
			hasPage = pagingParams != null;
			if (innerPaging) {
				if (innerPagingView != null) {
					innerPagingView.setPageInfo(this.pagingParams);
					innerPagingView.setHasPage(hasPage);
				}
			} else {
				if (pagingView != null) {
					pagingView.setPageInfo(this.pagingParams);
					pagingView.setHasPage(hasPage);
				}
			}
		}
	}

	/**
	 * The popup is static, so releasing any instance closes a popup opened from another instance.
	 */
	@Override
	public final void release() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// Unregisters every ID recorded so far; the set itself is left as it is.
		for (String value : commentIds) {
			CommentCallbackRegistry.getInstance().unregister(value);
		}
		super.release();
	}

	/**
	 * This method and the static bridges below give other classes in the package access to the
	 * private members of a given instance.
	 */
	static void registerCommentCallback(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 commentItem) {
		// Records the ID so that release can unregister it later.
		commentIds.add(commentItem.commentID);
		CommentCallbackRegistry.getInstance().register(commentItem.commentID, new CommentUpdateCallback(formView, commentItem));
	}

	static void bindReplyAction(StyleCommentFormView formView, View view, ProtocolData.PortalItem_Style9 commentItem,
			ProtocolData.PortalForm form) {
		formView.setupReply(view, commentItem, form);
	}

	private void setupReply(View view, ProtocolData.PortalItem_Style9 commentItem, ProtocolData.PortalForm form) {
		// Items with a replyHref get a ReplyClickListener in createCommentView instead, so the two
		// bindings exclude each other.
		if (!TextUtils.isEmpty(BooleanUtil.getHref(commentItem)) && TextUtils.isEmpty(commentItem.replyHref)) {
			setItemAction(view, FormStyle.toFormStyle(form.style), commentItem, null, new ReplyActionListener(this, commentItem));
		}
	}

	private boolean hasHeader() {
		// True only when the header exists and is attached to the current container; a header left
		// in an earlier container does not count.
		return headerView != null && container.indexOfChild(headerView) != -1;
	}

	private void addItemView(LinearLayout container, View view) {
		if (container != null && view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// FRIST inserts at the top: just below the header (index 1) when there is one, else at
			// 0. Other positions append at the end.
			if (addPosition == AddPosition.FRIST) {
				container.addView(view, hasHeader() ? 1 : 0, lp);
			} else {
				container.addView(view, lp);
			}
		}
	}

	static View buildCommentView(StyleCommentFormView formView, ProtocolData.PortalItem_Style9 item, boolean isLastItem,
			int index, ProtocolData.PortalForm form) {
		return formView.createCommentView(item, isLastItem, form);
	}

	/**
	 * 创建一条评论视图view
	 * 
	 * @param item
	 * @param isLastItem
	 * @param form 使用此评论视图的form
	 * @return
	 */
	private View createCommentView(ProtocolData.PortalItem_Style9 item, boolean isLastItem, ProtocolData.PortalForm form) {
		// Returns null for a null item. The sections run in order, and later ones depend on
		// earlier ones: the detail block uses the viewContent set by the content block, and the
		// club/up placement reads the up tag's visibility set by setIconVisible.
		View view = null;
		if (item != null) {

			// 存储是否点过赞
			if (BooleanUtil.isTrue(item.isCommentDetail) && item.score > 0) {
				// Detail rows with a positive score store their vote state in the style layout
				// under the same key that showControlPopup writes.
				this.setConfigBoolean("data_comment_has_up_vote", BooleanUtil.isTrue(item.hasUpVote));
			}

			// On API 9/10, rows with a comment ID use the layout with a built-in background. On
			// newer versions the background is added near the end, and only when the row is
			// clickable.
			if (legacyAndroid && !TextUtils.isEmpty(item.commentID)) {
				view = View.inflate(getContext(), R.layout.book_comments_item_with_bg, null);
			} else {
				view = View.inflate(getContext(), R.layout.book_comments_item, null);
			}
			// refreshItemView compares this tag to find the row again after a vote.
			view.setTag(item.commentID);
			ILinearLayout linearLayout = (ILinearLayout) view.findViewById(R.id.comment_item_layout);
			linearLayout.setOnInterceptTouchListener(new ItemInterceptTouchListener(this));
			linearLayout.setOnTouchListener(new ItemTouchListener(this, view));

			{
				/***** 用户信息 *****/
				if (!TextUtils.isEmpty(item.userName) || !TextUtils.isEmpty(item.subTitle) || BooleanUtil.isTrue(item.isClub) || BooleanUtil.toInt(item.rewardCoin) > 0) {
					// Any one of a name, a subtitle, the club flag or a positive reward shows the
					// user info line.
					setLayoutFlag(view.findViewById(R.id.repserson_name), 2);
					view.findViewById(R.id.user_info_line).setVisibility(View.VISIBLE);
				}
			}// end 用户信息

			{
				/***** 下段数据统计项 *****/
				if (!TextUtils.isEmpty(item.statInfo) || BooleanUtil.toInt(item.msgCount) > 0 || BooleanUtil.toInt(item.upCount) > 0 || BooleanUtil.isTrue(item.isUp)) {
					// 只要有一个视图可显示，则显示父视图
					view.findViewById(R.id.bottom_info_layout).setVisibility(View.VISIBLE);
				}
			}// end 下段数据统计项

			{
				/* 封面图 */
				if (item.imgType == ImgType.BOOK_COVER.value) {
					// A book cover shows only in list rows with a book link; detail rows and rows
					// without bookHref use the avatar instead.
					if (!TextUtils.isEmpty(item.bookHref) && !BooleanUtil.isTrue(item.isCommentDetail)) {
						// 书籍封面
						String img = item.img;
						String bookHref = item.bookHref;
						if (view != null) {
							StyleBookCoverView coverView = (StyleBookCoverView) view.findViewById(R.id.book_icon);
							coverView.setDrawablePullover(drawablePullover);
							coverView.setImageUrl(img);
							coverView.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(bookHref)) {
								coverView.setOnClickListener(new BookCoverClickListener(this, bookHref));
							}
						}
					} else {
						// 用户头像
						String img = item.img;
						String userNameHref = item.userNameHref;
						boolean isDetail = BooleanUtil.isTrue(item.isCommentDetail);
						if (view != null) {
							StyleAvatarView avatarView = (StyleAvatarView) view.findViewById(R.id.icon);
							if (avatarView != null) {
								avatarView.setVisibility(View.VISIBLE);
								// The image loads only when there is both a URL and a loader. The
								// avatar click listener is set only for list rows with a user
								// link; otherwise the selector is cleared.
								if (!TextUtils.isEmpty(img) && drawablePullover != null) {
									avatarView.setDrawablePullover(drawablePullover);
									avatarView.setDrawableObserver(styleDrawableObserver);
									avatarView.setAvatarUrl(img);
									if (!isDetail && !TextUtils.isEmpty(userNameHref)) {
										avatarView.setOnAvatarClickListener(new AvatarClickListener(this, userNameHref, img));
									} else {
										avatarView.setAvatarSelector(null);
									}
								} else {
									avatarView.setAvatarSelector(null);
								}
								// This plain click listener goes on every shown avatar, with or
								// without a URL.
								avatarView.setOnClickListener(new AvatarViewClickListener(this, userNameHref, img));
							}
						}
					}
				} else if (item.imgType == ImgType.APP_LOGO.value) {
					String img = item.img;
					String bookHref = item.bookHref;
					if (view != null) {
						ImageView logoView = (ImageView) view.findViewById(2131166389);
						if (logoView != null && !TextUtils.isEmpty(img)) {
							// Tries the observer's cached drawable first; only on a miss does it
							// start a remote pull, with a callback that holds the view and the
							// URL.
							boolean loaded = false;
							if (styleDrawableObserver != null) {
								BitmapDrawable drawable = styleDrawableObserver.getCachedDrawable(img);
								if (!ImageCache.isEmpty(drawable)) {
									loaded = true;
									DensityUtil.applyImage(logoView, getResources().getDrawable(2130837533), drawable);
								}
							}
							if (!loaded && drawablePullover != null) {
								drawablePullover.pullDrawable(null, img, new AppLogoPullCallback(this, logoView, img));
							}
							logoView.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(bookHref)) {
								logoView.setOnClickListener(new AppLogoClickListener(this, bookHref));
							}
						}
					}
				} else if (item.imgType == ImgType.NEWS_COVER.value) {
					String img = item.img;
					String bookHref = item.bookHref;
					if (view != null) {
						ImageView newsView = (ImageView) view.findViewById(2131166388);
						if (newsView != null && !TextUtils.isEmpty(img)) {
							// Same cache-then-pull order as the logo branch above.
							boolean loaded = false;
							if (styleDrawableObserver != null) {
								BitmapDrawable drawable = styleDrawableObserver.getCachedDrawable(img);
								if (!ImageCache.isEmpty(drawable)) {
									loaded = true;
									DensityUtil.applyImage(newsView, getResources().getDrawable(2130838245), drawable);
								}
							}
							if (!loaded && drawablePullover != null) {
								drawablePullover.pullDrawable(null, img, new NewsCoverPullCallback(this, newsView, img));
							}
							newsView.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(bookHref)) {
								newsView.setOnClickListener(new NewsCoverClickListener(this, bookHref));
							}
						}
					}
				}
			}// end 封面图

			{
				/* [查看书籍]按钮 */
				if (!TextUtils.isEmpty(item.bookHref) && BooleanUtil.isTrue(item.isCommentDetail) && fromUserGrade) {
					// Shown only in detail rows that have a book link and were opened from the
					// user-grade screen.
					String bookHref = item.bookHref;
					if (view != null) {
						TextView lookBook = (TextView) view.findViewById(R.id.look_book);
						if (!TextUtils.isEmpty(bookHref) && lookBook != null) {
							lookBook.setVisibility(View.VISIBLE);
							lookBook.setOnClickListener(new LookBookClickListener(this, bookHref));
						}
						setLayoutFlag(lookBook, 10);
					}
				}
			}// end [查看书籍]按钮

			{
				/* 用户名、等级、用户组、标题等文本设置 */
				bindTextView(view, R.id.repserson_name, item.userName);
				bindImageUrl(view, R.id.leval, item.levelImgUrl);
				// Removes the level icon tag from subTitle so only the group icon tag remains; the
				// 10 skips the length of "<img src='". Example: "<img src='L'/><img src='G'/>"
				// with level URL L leaves "<img src='G'/>", which binds "G".
				String temp = item.subTitle.replace("<img src='" + item.levelImgUrl + "'/>", "");
				// A subtitle that is just "&nbsp;" counts as empty.
				if (!TextUtils.isEmpty(temp) && !temp.equals("&nbsp;")) {
					bindImageUrl(view, R.id.group, temp.substring(temp.indexOf("<img src='") + 10, temp.indexOf("'/>")));
				}
				bindTextView(view, R.id.title, item.commentTitle);
			}// end 文本设置

			TextView viewContent = null;
			{
				/* 评论内容及评论历史 */
				String content = item.content;
				int row = item.maxRows;
				int rewardPoint = item.score;
				String looperPoint = item.href;
				// Runs when there is text or a positive score, because the score alone still
				// produces stars.
				if (view != null && (!TextUtils.isEmpty(content) || rewardPoint > 0)) {
					if (!TextUtils.isEmpty(content) && 3 == commentType) {
						// For type 3 the regex splits on a carriage return. Exactly two parts mean
						// the current text plus its history; any other count leaves the content
						// whole.
						String[] items = content.split("\\\r");
						if (items != null && items.length == 2) {
							content = items[0];
							String history = StyleHelper.formatText(items[1]);
							if (!TextUtils.isEmpty(history)) {
								TextView historyText = (TextView) view.findViewById(R.id.comment_history);
								historyText.setText(getContext().getString(R.string.book_comment_history, history));
								historyText.setVisibility(View.VISIBLE);
							}
						}
					}

					// 内容
					viewContent = (TextView) view.findViewById(R.id.content);
					// A positive maxRows truncates the text with an ellipsis; the detail block
					// below adds the control that opens it.
					if (row > 0) {
						viewContent.setMaxLines(row);
						viewContent.setEllipsize(TextUtils.TruncateAt.END);
					}
					// The text is not set here; EmojiLoadTask receives the view, the score and the
					// content and fills the view asynchronously.
					new EmojiLoadTask(this, viewContent, rewardPoint, content).execute(new Void[0]);
				}

				// 点赞以及子评论
				if ((item.childList != null && item.childList.size() > 0) || (item.supportList != null && !TextUtils.isEmpty(item.supportList))) {
					// The reply block is built when there are child replies or a non-empty support
					// list.
					LinearLayout childrenLayout = (LinearLayout) view.findViewById(R.id.sub_comment_layout);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.bottomMargin = DensityUtil.dipToPx(12f);
					childrenLayout.addView(createChildrenView(item, view), lp);
				}

				// 详情页面
				if (BooleanUtil.isTrue(item.isCommentDetail)) {
					// Reads the same fields again for the detail rows.
					content = item.content;
					row = item.maxRows;
					rewardPoint = item.score;
					// Detail rows with a row limit get a visible control whose
					// ContentOpenClickListener works on viewContent and on the control itself.
					if (row > 0 && view != null) { // 显示全部内容
						TextView content_open = (TextView) view.findViewById(R.id.content_open);
						content_open.setVisibility(View.VISIBLE);
						content_open.setOnClickListener(new ContentOpenClickListener(this, viewContent, content_open));
					}

					setIconVisible(view, R.id.clubtag, item.isClub);
					setIconVisible(view, R.id.uptag, item.isUp);
				}
			} // end 评论内容及评论历史

			{
				/* “详情”汇总数据统计 */
				if (!TextUtils.isEmpty(item.rightInfo)) {
					// With rightInfo, the overview text is shown and the overview_layout view gets
					// wrap-content params.
					bindTextView(view, R.id.overview, item.rightInfo);

					if (view != null) {
						TextView overviewIcon = (TextView) view.findViewById(R.id.overview_layout);
						if (overviewIcon != null) {
							overviewIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
					// end “详情”汇总数据统计
				} else {
					// The per-row counters appear only in list rows, and only for types other than
					// 2 to 5; each counter hides when its value is not positive.
					if (item.isCommentDetail != 1 && 2 != commentType && 3 != commentType && 4 != commentType && 5 != commentType) {
						/* 非“详情”中统计项 */
						bindTextOrHide(view, R.id.commts, item.msgCount);
						bindTextOrHide(view, R.id.ups, item.upCount);
						bindTextOrHide(view, R.id.coin, item.rewardCoin);
					}
				}
				// statInfo always goes to overview_layout, even when rightInfo is set.
				bindTextView(view, R.id.overview_layout, item.statInfo);

				// 根据不同的评论类型，初始化各自数据的呈现
				if (1 == commentType) {
					// Type 1 shows the club and up tags in list rows too, not only in detail rows.
					setIconVisible(view, R.id.clubtag, item.isClub);
					setIconVisible(view, R.id.uptag, item.isUp);
				} else if (2 == commentType) {
					int coinCount;
					try {
						// A non-numeric or null rewardCoin counts as 0, which keeps the month-coin
						// box hidden.
						coinCount = Integer.parseInt(item.rewardCoin);
					} catch (Exception e) {
						e.printStackTrace();
						coinCount = 0;
					}
					if (view != null && coinCount > 0) {
						LinearLayout coin = (LinearLayout) view.findViewById(R.id.user_info_monthcoin);
						TextView coinTextView = (TextView) coin.findViewById(R.id.pripre_message);
						coinTextView.setText(String.valueOf(coinCount));
						coin.setVisibility(View.VISIBLE);
					}
				} else if (4 == commentType) {
					int rewardCount = 0;
					try {
						// Same parsing as for type 2; the reward text appears only for a positive
						// count.
						rewardCount = Integer.parseInt(item.rewardCoin);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (view != null) {
						TextView rewardText = (TextView) view.findViewById(R.id.reward_message);
						if (rewardCount > 0 && rewardText != null) {
							rewardText.setText(context.getString(R.string.book_user_reward_points, Integer.valueOf(rewardCount)));
							rewardText.setVisibility(View.VISIBLE);
						}
					}
				} // end 特殊数据支持
			}// end “详情”汇总数据统计

			int club = item.isClub;
			int up = item.isUp;

			if (view != null) {
				ImageView clubview = (ImageView) view.findViewById(R.id.clubtag);
				ImageView upview = (ImageView) view.findViewById(R.id.uptag);
				// The club tag moves to the right edge when the up tag is not shown, either
				// because the item is not up or because the up view is GONE.
				if (BooleanUtil.isTrue(club) && clubview != null
						&& (!BooleanUtil.isTrue(up) || (upview != null && upview.getVisibility() == View.GONE))) {
					RelativeLayout.LayoutParams rparms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rparms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					clubview.setLayoutParams(rparms);
				}
				setLayoutFlag(clubview, 16);

			}
			// The last row hides its line; when more rows are appended later, bindData's append
			// path deals with this row.
			if (isLastItem) {
				view.findViewById(R.id.line).setVisibility(View.GONE);
			}

			// Outside API 9/10, clickable rows (with an href or a replyHref) get a pressed-state
			// background and a selector color on the user name.
			if (!legacyAndroid && (!TextUtils.isEmpty(item.href) || !TextUtils.isEmpty(item.replyHref))) {
				view.setBackgroundResource(2130837565);
				TextView userName = (TextView) view.findViewById(R.id.repserson_name);
				userName.setTextColor(context.getResources().getColorStateList(R.color.user_textview_selector));
			}

			// Rows with a replyHref react to a tap anywhere on the row.
			if (!TextUtils.isEmpty(item.replyHref)) {
				view.setOnClickListener(new ReplyClickListener(this, item));
			}

			// Only list rows get the option button; its listener receives the item and the form.
			if (!BooleanUtil.isTrue(item.isCommentDetail)) {
				ImageView option = (ImageView) view.findViewById(R.id.option);
				option.setVisibility(View.VISIBLE);
				option.setOnClickListener(new OptionClickListener(this, item, form));
			}
		}
		return view;
	}

	/**
	 * 在评论项左侧弹出操作浮动窗，再次点击同一评论时不弹出
	 */
	static void showControlPopup(StyleCommentFormView formView, View anchor, ProtocolData.PortalItem_Style9 item,
			ProtocolData.PortalForm form) {
		// A second call for the comment whose popup is already showing does not reopen it; it only
		// clears popupShowing. Any other comment, or a call while no popup is showing, builds a
		// new popup.
		if (item != null) {
			if (!popupShowing || !popupCommentId.equals(item.commentID)) {
				popupCommentId = item.commentID;
				// Saves this comment's vote state under the same key that createCommentView uses,
				// before the controls are built.
				formView.setConfigBoolean("data_comment_has_up_vote", BooleanUtil.isTrue(item.hasUpVote));
				LinearLayout layout = new LinearLayout(formView.getContext());
				layout.setBackgroundResource(2130838317);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				DisplayMetrics dm = formView.getResources().getDisplayMetrics();
				// Example at 2 px per dip: 100 dip rounds to 200 px and is doubled to 400, plus 12
				// dip through convertDip. The height is 76 px plus the same 12 dip.
				int popupWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, dm) + 0.5) * 2
						+ DensityUtil.convertDip(12.0F);
				int popupHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38.0F, dm) + 0.5)
						+ DensityUtil.convertDip(12.0F);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(popupWidth, popupHeight);
				lp.setMargins(DensityUtil.convertDip(4.0F), DensityUtil.convertDip(4.0F), DensityUtil.convertDip(4.0F),
						DensityUtil.convertDip(4.0F));
				layout.setLayoutParams(lp);
				ArrayList<ProtocolData.PortalItem_Style7> controlList = item.controlList;
				int size = controlList.size();
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Called with 0 and the form view before any control is created.
				CommentPopupHelper.bind(0, formView);
				// Each non-null control is built by the style view builder and added only if it is
				// a MockTabRprcoFormView, with the form as its tag.
				for (int i = 0; i < size; i++) {
					ProtocolData.PortalItem_Style7 control = controlList.get(i);
					if (control != null) {
						FormView controlView = formView.styleViewBuilder.createFormView(formView.getContext(), control,
								MockType.toMockType(control.mockType));
						if (controlView != null && controlView instanceof MockTabRprcoFormView) {
							MockTabRprcoFormView mockView = (MockTabRprcoFormView) controlView;
							mockView.setOnStyleClickListener(formView.styleClickListener);
							mockView.setOnItemStateChangedListener(formView.itemStateListener);
							mockView.setVisibility(View.VISIBLE);
							mockView.setStyleView(formView.getStyleView());
							mockView.setData(control, new Bundle());
							mockView.setTag(form);
							layout.addView(mockView, itemLp);
						}
						// A 4 dip spacer follows every non-null control except the one at the last
						// index, even when that control's view was not added.
						if (i != size - 1) {
							TextView divider = new TextView(formView.context);
							divider.setWidth(DensityUtil.convertDip(4.0F));
							layout.addView(divider, itemLp);
						}
					}
				}
				popupWindow = new PopupWindow(layout, popupWidth, popupHeight);
				// A background drawable is set together with outside-touchable, so a tap outside
				// closes the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				popupWindow.setAnimationStyle(2131427372);
				// Places the popup to the left of the anchor (x = anchor x − popup width), centred
				// vertically on the anchor.
				popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(),
						location[1] + anchor.getHeight() / 2 - popupWindow.getHeight() / 2);
				popupWindow.setOnDismissListener(new PopupDismissListener(formView));
				return;
			}
			popupShowing = false;
		}
	}

	/****
	 * 动态添加评论回复block
	 * 
	 * @param item
	 * @param commentItemView
	 */
	private View createChildrenView(ProtocolData.PortalItem_Style9 item, View commentItemView) {
		// Builds the reply block: the support text on top, then up to MAX child replies in five
		// fixed text views, then a "more" entry when msgCount exceeds MAX. Example: msgCount "8"
		// with 8 children shows the first 5 plus the more entry.
		String stopText = item.supportList;
		ArrayList<ProtocolData.PortalItem_Style9_Child> items = item.childList;
		String commentNum = item.msgCount;
		final int MAX = 5;
		View view = View.inflate(getContext(), R.layout.book_comments_children_item, null);

		if (stopText != null && !TextUtils.isEmpty(stopText)) {// 支持评论项
			view.findViewById(R.id.support_text).setVisibility(View.VISIBLE);// 支持
			bindTextView(view, R.id.support_text, stopText);
		} else {
			// Without support text, the view with this ID is hidden too; it shows again at the end
			// only when both support text and child replies exist.
			view.findViewById(2131165735).setVisibility(View.GONE);
			view.findViewById(R.id.support_text).setVisibility(View.GONE);
		}

		int size = items != null ? items.size() : 0;
		TextView sub = null;
		for (int index = 0; index < size && index < MAX; index++) {
			ProtocolData.PortalItem_Style9_Child cmt = items.get(index);
			StringBuilder commentSb = new StringBuilder();
			// Each child becomes HTML with the user name in a coloured font, then " : " and the
			// content, which HtmlFormatter renders.
			commentSb.append("<font color=#cd3c3a >").append(cmt.userName).append("</font> : ").append(cmt.content);
			// The loop stops below MAX, so the five cases cover every index it reaches.
			switch (index) {
			case 0:
				sub = ((TextView) view.findViewById(R.id.commt_1));
				break;
			case 1:
				sub = ((TextView) view.findViewById(R.id.commt_2));
				break;
			case 2:
				sub = ((TextView) view.findViewById(R.id.commt_3));
				break;
			case 3:
				sub = ((TextView) view.findViewById(R.id.commt_4));
				break;
			case 4:
				sub = ((TextView) view.findViewById(R.id.commt_5));
				break;
			default:
				break;
			}
			if (sub != null) {
				sub.setText(HtmlFormatter.fromHtml(commentSb.toString(), null, null));
				sub.setVisibility(View.VISIBLE);
				sub.setBackgroundResource(2130837565);
				sub.setOnClickListener(new ChildCommentClickListener(this, item, cmt));
			}
		}

		// 如果子评论数总数大于MAX，显示查看更多
		if (BooleanUtil.toInt(commentNum) > MAX) {
			TextView more = ((TextView) view.findViewById(R.id.more_sub_comment));
			more.setVisibility(View.VISIBLE);
			more.setBackgroundResource(2130837565);
			more.setOnClickListener(new MoreChildrenClickListener(this, commentItemView));
		}
		if (size != 0 && stopText != null && !TextUtils.isEmpty(stopText)) {
			view.findViewById(2131165735).setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Shows the value when BooleanUtil.toInt gives a positive number; otherwise the view becomes
	 * INVISIBLE and still keeps its space in the row.
	 */
	private static void bindTextOrHide(View view, int id, String value) {
		if (view != null && id != 0) {
			TextView tv = (TextView) view.findViewById(id);
			if (BooleanUtil.toInt(value) > 0 && tv != null) {
				tv.setText(value);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Only ever turns the icon on; a false flag leaves the layout's default visibility.
	 * setLayoutFlag runs either way.
	 */
	private void setIconVisible(View view, int id, int value) {
		if (view != null && id != 0) {
			ImageView iconView = (ImageView) view.findViewById(id);

			if (BooleanUtil.isTrue(value) && iconView != null) {
				iconView.setVisibility(View.VISIBLE);
			}
			setLayoutFlag(iconView, 16);
		}
	}

	/**
	 * Renders the content as HTML; empty content leaves the view as inflated. setLayoutFlag runs
	 * either way.
	 */
	private void bindTextView(View view, final int layoutID, String content) {
		if (view != null && layoutID != 0) {
			TextView tv = (TextView) view.findViewById(layoutID);
			if (!TextUtils.isEmpty(content) && (tv != null)) {
				tv.setText(HtmlFormatter.fromHtml(content, null, null));
				tv.setVisibility(View.VISIBLE);
			}
			setLayoutFlag(tv, 2);
		}
	}

	/**
	 * 加载图片，优先使用缓存，无缓存时远程加载
	 */
	private void bindImageUrl(View view, int imgID, String url) {
		// Takes a bare URL or one wrapped as "<img src='...'/>" and strips the wrapper. A cached
		// image is set as the background; otherwise a remote pull with IconPullCallback starts.
		// The view is made visible in both cases.
		if (view != null && imgID != 0) {
			ImageView iv = (ImageView) view.findViewById(imgID);
			String imgUrl;
			if (!TextUtils.isEmpty(url)) {
				imgUrl = url.replace("<img src='", "").replace("'/>", "");
			} else {
				imgUrl = "";
			}

			if (iv != null && !TextUtils.isEmpty(imgUrl)) {
				boolean loaded;
				BitmapDrawable drawable;
				if (styleDrawableObserver != null && !ImageCache.isEmpty(drawable = styleDrawableObserver.getCachedDrawable(imgUrl))) {
					// 如有缓存，则设置
					loaded = true;
					iv.setBackgroundDrawable(drawable);
				} else {
					loaded = false;
				}

				if (!loaded && drawablePullover != null) {
					// 如无缓存，则远程加载
					drawablePullover.pullDrawable(null, imgUrl, new IconPullCallback(this, iv));
				}
				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 评分星级与评论内容
	 */
	static SpannableStringBuilder buildContentText(StyleCommentFormView formView, int score, String content) {
		// Stars for the score, then the parsed content. Each star is a placeholder word fully
		// covered by an image span (9 and 10 are the lengths of "star_full" and "star_empty").
		// Score 3 gives 3 full and 2 empty stars plus two non-breaking spaces; scores above 5 give
		// 5 full and no empty; 0 gives only the content.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (score > 0) {
			for (int i = 0; i < score && i < 5; i++) {
				SpannableString star = new SpannableString("star_full");
				Drawable drawable = formView.getResources().getDrawable(2130838327);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				star.setSpan(new AlignedImageSpan(drawable, 1), 0, 9, 17);
				builder.append(star);
			}
			for (int i = 0; i < 5 - score; i++) {
				SpannableString star = new SpannableString("star_empty");
				Drawable drawable = formView.getResources().getDrawable(2130838325);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				star.setSpan(new AlignedImageSpan(drawable, 1), 0, 10, 17);
				builder.append(star);
			}
			builder.append(HtmlFormatter.fromHtml("&nbsp;&nbsp;", null, null));
		}
		builder.append(ImageTextParser.parse(content, formView.drawablePullover, formView.styleDrawableObserver));
		return builder;
	}

	/**
	 * Reads the key from the style layout with 0 as the default, and returns 0 when no layout is
	 * attached.
	 */
	private int getIntConfig(String key, int value) {
		StyleLayout stylelayout = getStyleLayout();
		return stylelayout != null ? stylelayout.getIntData(key, 0) : 0;
	}

	/**
	 * Hit test for a point in container coordinates. On the header it searches inside the child
	 * with that ID. On a row it converts the point into row and then child coordinates, goes one
	 * level deeper, and prefers the reply block, the look-book button or the open-content control.
	 * It returns the whole row only for types 0 and 1, and null when nothing matches.
	 */
	@Override
	public final View findViewAt(int x, int y) {
		View result = null;
		// 找出触摸点所在item
		View itemView = findChildAt(container, x, y);
		if (itemView != null) {
			if (itemView == headerView) {
				View title = itemView.findViewById(2131165745);
				if (title != null) {
					result = findChildAt(title, x, y);
				}
			} else {
				// When a visible header exists, y is taken relative to the header's top before
				// converting into row coordinates.
				int offset = headerView != null && headerView.getVisibility() != View.GONE ? y - headerView.getTop() : y;
				int lx = x - itemView.getLeft();
				int ly = offset - itemView.getTop();
				View child = findChildAt(itemView, lx, ly);
				if (child != null && (child instanceof ViewGroup)) {
					int childX = lx - child.getLeft();
					int childY = ly - child.getTop();
					View item = findChildAt(child, childX, childY);
					if (item != null) {
						if (item.getId() == 2131166387) {
							result = findChildAt(item, childX, childY);
						}

						if (item.getId() == R.id.sub_comment_layout) {
							result = findChildAt(item, childX, childY);
						} else {
							View viewContent = item.findViewById(R.id.look_book);
							View moreContent = item.findViewById(R.id.content_open);
							if (isPointInView(viewContent, childX, childY)) {
								result = viewContent;
							} else if (isPointInView(moreContent, childX, childY)) {
								result = moreContent;
							} else if (commentType == 0 || 1 == commentType) {
								result = itemView;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Writes into the style layout, and does nothing when no layout is attached.
	 */
	private void setConfigBoolean(String key, boolean value) {
		StyleLayout stylelayout = getStyleLayout();
		if (stylelayout != null) {
			stylelayout.putBooleanData(key, value);
		}
	}

	/**
	 * Unlike release, this also clears the shown flag and the remembered comment ID, so the next
	 * tap on any comment opens a popup.
	 */
	public static void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			popupShowing = false;
			popupCommentId = "";
		}
	}

	/**
	 * Handles only style mode 0. Finds the Style9 item with the given commentId, toggles the
	 * current user in its support list, flips its vote control and count, then patches the
	 * existing row in the container.
	 */
	@Override
	public final void onApproveResult(int styleMode, ProtocolData.PortalForm form, String commentId) {
		if (styleMode == 0) {
			ArrayList<ProtocolData.PortalItem_BaseStyle> dataItemList = form.dataItemList;
			Iterator<ProtocolData.PortalItem_BaseStyle> iterator = dataItemList.iterator();
			// i counts every item scanned, Style9 or not, so pos is the item's index in
			// dataItemList and decides whether the rebuilt row counts as last.
			int i = 0;
			ProtocolData.PortalItem_Style9 item;
			while (true) {
				if (!iterator.hasNext()) {
					item = null;
					break;
				}
				ProtocolData.PortalItem_BaseStyle baseStyle = iterator.next();
				if (baseStyle instanceof ProtocolData.PortalItem_Style9) {
					item = (ProtocolData.PortalItem_Style9) baseStyle;
					if (item.commentID.equals(commentId)) {
						break;
					}
				}
				i++;
			}

			int pos = i;

			if (item != null) {
				// 添加或去掉当前用户
				String[] result = (item.supportList != null ? item.supportList : "").split("、");

				ArrayList<String> supportList = new ArrayList<String>(Arrays.asList(result));

				if (TextUtils.isEmpty(supportList.get(0))) {
					supportList.remove(0);
				}
				String user = "";
				// Without a session, the user is the empty string.
				if (SessionManager.getSession() != null) {
					user = SessionManager.getSession().getUserName();
				}

				if (supportList.contains(user)) {
					supportList.remove(user);
				} else {
					supportList.add(0, user);
				}

				// Removes only the sixth entry.
				if (supportList.size() > 5) {// 仅显示5条点赞信息
					supportList.remove(5);
				}

				if (supportList.size() == 0) {
					item.supportList = "";
				} else if (supportList.size() > 0) {
					StringBuffer support = new StringBuffer();
					int size = supportList.size();
					if (size > 0) {
						support.append(supportList.get(0));
					}
					for (int i2 = 1; i2 < size; i2++) {
						String name = supportList.get(i2);
						support.append("、").append(name);
					}
					item.supportList = support.toString();
				}

				// Each pass swaps one caption for the other. The first caption changes
				// actionid=30002 to actionid=30003 in the href, sets hasUpVote and adds one to
				// upCount; the second caption reverses all three.
				for (ProtocolData.PortalItem_Style7 control : item.controlList) {
					if (control.caption.equals("\u8d5e")) {
						control.href = control.href.replace("actionid=30002", "actionid=30003");
						item.hasUpVote = 1;
						item.upCount = String.valueOf(BooleanUtil.toInt(item.upCount) + 1);

						// 切换文字
						control.caption = "\u53d6\u6d88";
					} else if (control.caption.equals("\u53d6\u6d88")) {
						control.href = control.href.replace("actionid=30003", "actionid=30002");
						item.hasUpVote = 0;
						item.upCount = String.valueOf(BooleanUtil.toInt(item.upCount) - 1);
						control.caption = "\u8d5e";
					}
				}

				// The new row is built only for its tag; refreshItemView updates the existing row
				// in place.
				View view = createCommentView(item, pos == (dataItemList.size() - 1), form);
				refreshItemView(container, view, item, form);
			}
		}
	}

	/**
	 * Finds the first child whose tag equals the new view's tag (the comment ID) and updates it in
	 * place: the up count, the option listener and the reply block. Does nothing when no child
	 * matches.
	 */
	private void refreshItemView(LinearLayout layout, View newItemView, ProtocolData.PortalItem_Style9 item, ProtocolData.PortalForm form) {
		if (layout == null || newItemView == null) {
			return;
		}

		View view = null;
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = layout.getChildAt(i);
			if (view.getTag() != null && view.getTag().equals(newItemView.getTag())) {

				// 修改点赞数目
				bindTextOrHide(view, R.id.ups, item.upCount);
				if (!BooleanUtil.isTrue(item.isCommentDetail)) {
					// 页面刷新后，重新绑定click事件
					ImageView option = (ImageView) view.findViewById(R.id.option);
					option.setVisibility(View.VISIBLE);
					option.setOnClickListener(new RefreshedOptionClickListener(this, item, form));
				}

				LinearLayout children = (LinearLayout) view.findViewById(R.id.sub_comment_layout);
				String supportList = item.supportList;
				// With replies or supporters, an existing block found by that ID gets its support
				// text and the other view updated; otherwise a fresh block is built. With neither,
				// an existing block is removed.
				if ((item.childList != null && item.childList.size() > 0) || (supportList != null && !TextUtils.isEmpty(supportList))) {
					View childView = view.findViewById(2131165733);
					if (childView != null) {
						if (supportList != null && !TextUtils.isEmpty(supportList)) {
							view.findViewById(R.id.support_text).setVisibility(View.VISIBLE);// 支持
							bindTextView(view, R.id.support_text, supportList);
							if (item.childList != null && item.childList.size() > 0) {
								// Shown only when both supporters and child replies are present,
								// the same rule createChildrenView applies.
								view.findViewById(2131165735).setVisibility(View.VISIBLE);
							} else {
								view.findViewById(2131165735).setVisibility(View.GONE);
							}
						} else {
							view.findViewById(2131165735).setVisibility(View.GONE);
							view.findViewById(R.id.support_text).setVisibility(View.GONE);
						}
					} else {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.bottomMargin = DensityUtil.dipToPx(12f);
						children.addView(createChildrenView(item, view), lp);
					}
				} else {
					View childView = view.findViewById(2131165733);
					if (childView != null) {
						children.removeView(childView);
					}
				}
				break;
			}
		}
	}

}
