/*
 * Builds a text list form whose cells can show a rank number. bindData turns a PortalForm into a
 * vertical LinearLayout with an optional caption header and a grid of rows with rowCol cells each.
 * Every cell is inflated by createItemView and filled through bindIcon and bindText; given a
 * single PortalItem_BaseStyle instead, it renders just that one cell. When the form reports more
 * records than were delivered, bindData keeps a PageInfo that bindItem hands to a paging view, and
 * onReset clears it. findViewAt walks the built tree to map a point to a cell or to a single
 * record's right-hand area.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ImageSize;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DensityUtil;
import com.tormelin.util.StyleUtil;
import com.tormelin.zone.style.PageInfo;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;

public class StyleTopTxtFormView extends FormView {
	/**
	 * Root of the form's view tree, rebuilt on each PortalForm bind and searched by findViewAt.
	 */
	private LinearLayout contentLayout;

    /**
     * Last PortalForm bound; findViewAt reads its rowCol and recordCount to choose how to
     * hit-test.
     */
    private ProtocolData.PortalForm portalForm;
    /**
     * Paging state, created only when recordCount exceeds the delivered item count, and kept
     * across binds until onReset sets it back to null.
     */
    private PageInfo pageInfo;

    public StyleTopTxtFormView(Context context) {
		super(context);
	}

	public StyleTopTxtFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.TOP_TXT;
	}

	@Override
	public final <E> void bindData(E data, Bundle bundle) {
        super.bindData(data, bundle);

		// Stays null when data is null or of another type, so setContentView then receives null
		// content.
		View contentView = null;
		if (data != null) {
			if (data instanceof ProtocolData.PortalForm) {
				ProtocolData.PortalForm portalForm = (ProtocolData.PortalForm) data;
                this.portalForm = portalForm;

				// Discarding the old layout makes each bind build a fresh tree instead of
				// appending rows to the previous one.
				contentLayout = null;
				// 判空创建
				if (contentLayout == null) {
					contentLayout = new LinearLayout(getContext());
					contentLayout.setOrientation(LinearLayout.VERTICAL);
				}

				// Only a TOP_TXT PortalForm with at least one item gets a header and grid;
				// otherwise the empty vertical layout is still used as content.
				if (portalForm != null
						&& portalForm.style == NdDataConst.FormStyle.TOP_TXT
								.value && portalForm.dataItemList != null
						&& !portalForm.dataItemList.isEmpty()) {
					boolean show = false;
					int tabIndex = 0;
					boolean isTagStore = false;

					// A null bundle keeps the defaults: no trailing divider, tab 0, and the plain
					// spacer style instead of the tagged header.
					if (bundle != null) {
						show = bundle.getBoolean("tag_show_end_driver", false);
						tabIndex = bundle.getInt("item_sub_tab_index", 0);
                        // Only the presence of the formtype key matters here, not its value; it
                        // selects the tagged header with an accent bar and caption text.
                        isTagStore =  bundle.containsKey("formtype");
                    }

					if (isTagStore) {
						if (!TextUtils.isEmpty(portalForm.caption)) {
							// The header row is 45dp tall; the 5dp accent bar and the text with
							// its 7.5dp left margin sit inside it.
							int sizeOfWidth = DensityUtil.dip2px(45);

							LinearLayout topLayout = new LinearLayout(
									getContext());
							topLayout.setOrientation(LinearLayout.HORIZONTAL);
							topLayout.setGravity(Gravity.CENTER_VERTICAL);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, sizeOfWidth);
							contentLayout.addView(topLayout, layoutParams);

							LinearLayout leftIconView = new LinearLayout(
									getContext());
							leftIconView
									.setBackgroundResource(R.color.title_left_scurify);
							setStyleFlag(leftIconView, 4);
							int sizeOfHeight = DensityUtil.dip2px(5);
							LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
									sizeOfHeight, LinearLayout.LayoutParams.MATCH_PARENT);
							topLayout.addView(leftIconView, leftParams);

							TextView topTxt = new TextView(getContext());
							topTxt.setGravity(Gravity.CENTER_VERTICAL);
							topTxt.setTextColor(getResources().getColor(
									R.color.color_666666));
							topTxt.setTextSize(16);
							topTxt.setSingleLine(true);
							topTxt.setText(portalForm.caption);

							setStyleFlag(topTxt, 2);
							LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							txtParams.leftMargin = DensityUtil.dip2px(7.5f);
							topLayout.addView(topTxt, txtParams);

							// A title_bg strip under the header acts as its divider; its height
							// comes from the drawable because the params wrap content.
							LinearLayout bottomLayout = new LinearLayout(
									getContext());
							bottomLayout
									.setBackgroundResource(R.drawable.title_bg);
							LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							contentLayout.addView(bottomLayout, layoutParams2);
						}
					} else if (portalForm != null
							&& !TextUtils.isEmpty(portalForm.caption)) {
						// 标题样式
						int sizeOfHeight = DensityUtil.dip2px(1.3f);
                        // 小屏幕
                        ImageSize size = ImageSize.getScreenSize();
                        // Screens under 720 wide or under 1280 tall get a 0.7dp spacer instead of
                        // 1.3dp; for example 720x1184 counts as small.
                        if (size.width < 720 || size.height < 1280) {
                            sizeOfHeight = DensityUtil.dip2px(0.7f);
                        }
						// In this style the caption text itself is not shown; only an empty spacer
						// of that height is added.
						LinearLayout topLayout = new LinearLayout(getContext());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, sizeOfHeight);
						contentLayout.addView(topLayout, layoutParams);
					}

					// recordCount is the total and size is what arrived; for example 25 records
					// with 10 items creates a PageInfo at page 1 with page size 10.
					int allSize = (int) portalForm.recordCount;
					int size = portalForm.dataItemList.size();
					if (allSize > size) {
						// An existing PageInfo is left as it is, so a rebind does not change its
						// fields until onReset clears it.
						if (pageInfo == null) {
							pageInfo = new PageInfo();
							pageInfo.tabIndex = tabIndex;
							pageInfo.pageIndex = 1;
							pageInfo.pageSize = size;
							pageInfo.recordNum = (int) portalForm.recordCount;
							pageInfo.ndAction = portalForm.listButtonAction;
							pageInfo.formView = this;
						}
					}

					// Column count falls back to 1 when rowCol is zero or negative, which also
					// keeps the divisions below from dividing by zero.
					int rowCol = 1;
					if (portalForm.rowCol > 0) {
						rowCol = portalForm.rowCol;
					}

					// Ceiling division: for example 7 items in 2 columns gives mod 1 and 4 rows,
					// the last holding one filler cell.
					int mod = size % rowCol;
					int row = 0;
					if (mod == 0) {
						row = size / rowCol;
					} else {
						row = size / rowCol + 1;
					}

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each cell is 55dp tall with weight 1, so the cells of a row share its width
					// equally.
					LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(55f));
					itemParams.weight = 1;
					LinearLayout.LayoutParams linesParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

					for (int rowIndex = 0; rowIndex < row; rowIndex++) {
						LinearLayout itemLayout = new LinearLayout(getContext());
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.setGravity(Gravity.CENTER_VERTICAL);
						for (int colIndex = 0; colIndex < rowCol; colIndex++) {
							boolean visible = false;
							// Row-major index; slots past size become placeholders so every row
							// has rowCol cells.
							int index = rowIndex * rowCol + colIndex;
							View itemView = null;

							if (index < size) {
								ProtocolData.PortalItem_BaseStyle itemData = portalForm.dataItemList
										.get(index);
								if (itemData != null) {
									ProtocolData.PortalItem_Style3 styleData = null;

									if (itemData instanceof ProtocolData.PortalItem_Style3) {
										styleData = (ProtocolData.PortalItem_Style3) itemData;

										itemView = createItemView(index,
												styleData);
										if (itemView != null) {
											visible = true;
											// When rightHref is set, createItemView binds actions
											// to the inner text and right area instead, so the
											// whole cell gets an action only without it.
											if (TextUtils.isEmpty(styleData.rightHref)) {
                                                bindClickAction(itemView, NdDataConst.FormStyle.toFormStyle(portalForm.style), styleData);
											}
										}
									}
								}
							}

							// Empty slots and non-Style3 items get a blank LinearLayout so the
							// grid keeps its shape.
							if (itemView == null) {
								itemView = new LinearLayout(getContext());
							}
							// Two-column grids alternate even and odd backgrounds by row index;
							// any other column count uses the single pressed background for every
							// cell.
							if (rowCol == 2) {
								if (rowIndex % 2 == 0) {
									itemView.setBackgroundResource(R.drawable.item_bg_even);
								} else {
									itemView.setBackgroundResource(R.drawable.item_bg_odd);
								}
							} else {
								itemView.setBackgroundResource(R.drawable.item_bg_single_pressed);
							}

							// findViewAt's multi-column walk stops at a view carrying this
							// selectable tag, and placeholders carry it too.
							itemView.setTag(new ItemTag(true));
							itemLayout.addView(itemView, itemParams);

							// 竖线
							if (colIndex != rowCol - 1) {
								LinearLayout linesView = new LinearLayout(
										getContext());
								linesView
										.setBackgroundResource(R.drawable.divider_vertical_light);
								linesView.setVisibility(visible ? View.VISIBLE
										: View.INVISIBLE);
								itemLayout.addView(linesView, linesParams);
							}
						}
						contentLayout.addView(itemLayout, params);
						// A horizontal divider goes between rows, and after the last row only when
						// tag_show_end_driver is set.
						if (rowIndex != row - 1 || show) {
							// 横线
							LinearLayout end = new LinearLayout(getContext());
							end.setBackgroundResource(R.drawable.title_bg);
							contentLayout.addView(end, params);
						}
					}
				}
				contentView = contentLayout;
			} else if (data instanceof ProtocolData.PortalItem_BaseStyle) {
				ProtocolData.PortalItem_BaseStyle itemData = (ProtocolData.PortalItem_BaseStyle) data;

				// Single-item mode needs a non-null bundle carrying data_index, which drives the
				// rank number and its highlight.
				int index = bundle.getInt("data_index");
				bundle.getInt("data_size");
				if (itemData != null) {
					ProtocolData.PortalItem_Style3 styleData = null;

					if (itemData instanceof ProtocolData.PortalItem_Style3) {
						styleData = (ProtocolData.PortalItem_Style3) itemData;

						contentView = createItemView(index, styleData);
					}
				}

			}
		}
		// Runs on every path, so a bind with unsupported data replaces the content with null.
		setContentView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
	}

    @Override
    public final void onReset() {
        super.onReset();

        // Dropping pageInfo lets the next bindData create fresh paging state from the new
        // recordCount.
        pageInfo = null;
    }

	@Override
	public final <E> void bindItem(E data, Bundle bundle) {
        // Only the form whose index equals lastFormIndex publishes paging; innerPaging picks the
        // inner or outer paging view, and a null pageInfo sets hasPage to false.
        if (formIndex == lastFormIndex) {
            if (innerPaging) {
                if (innerPagingView != null) {
                    innerPagingView.setPageInfo(pageInfo);
                    innerPagingView.setHasPage(pageInfo != null);
                }
            } else {
                if (pagingView != null) {
                    pagingView.setPageInfo(pageInfo);
                    pagingView.setHasPage(pageInfo != null);
                }
            }
        }
	}

	private View createItemView(int index, ProtocolData.PortalItem_Style3 itemData) {
		if (itemData != null) {
			// The inflated layout supplies the rank number, icon, text and right_layout ids looked
			// up below.
			View itemView = View.inflate(getContext(), R.layout.listview_top_left_bottom_right_layout, null);

			int hasOverMask = itemData.hasSort;

			if (itemView != null) {
				TextView topNumView = (TextView) itemView.findViewById(R.id.limit_free_over_num);
				// Positions 0 to 2, shown as 1 to 3, get the highlighted number background; the
				// number is visible only when StyleUtil judges hasSort true.
				topNumView.setBackgroundResource(index < 3 ? R.drawable.schedule_num_bg
						: R.drawable.schedule_num_plain_bg);
				topNumView.setText(String.valueOf(index + 1));
				topNumView.setVisibility(StyleUtil.ItemHelper.isTrue(hasOverMask) ? View.VISIBLE
								: View.GONE);
				setStyleFlag(topNumView, 10);
			}

			bindIcon(itemView, R.id.top_left_icon, itemData.leftIcon);

			String topText = itemData.left;
			String topTxtHref = itemData.leftHref;

			bindText(itemView, R.id.top_left_text, topText, itemData.align);

			bindIcon(itemView, R.id.bottom_right_icon, itemData.rightIcon);

			bindText(itemView, R.id.bottom_right_text, itemData.right, itemData.align);

			// With a rightHref, actions are bound to the left text and the right area separately,
			// and right_layout then has a PortalItemClickListener set after those calls.
			if (!TextUtils.isEmpty(itemData.rightHref)) {
				bindClickAction(itemView.findViewById(R.id.top_left_text), StyleUtil.ItemHelper.resolveFormStyle(itemData), itemData);
				bindClickAction(itemView.findViewById(R.id.right_layout), StyleUtil.ItemHelper.resolveFormStyle(itemData), itemData);

				itemView.findViewById(R.id.right_layout).setOnClickListener(new PortalItemClickListener(this, itemData));
			}

			return itemView;
		}
		return null;
	}

	/**
	 * 绑定文本
	 * 
	 * @param bindView
	 * @param viewId
	 * @param txt
	 * @param align
	 */
	private void bindText(View bindView, int viewId, String txt, int align) {
		// A null view or a zero id means there is nothing to bind.
		if (bindView == null || viewId == 0) {
			return;
		}

		TextView textView = (TextView) bindView.findViewById(viewId);
		switch (align) {
		case 0: // 左
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case 1: // 中
			// Centered mode also strips the container's padding, makes the text wrap its content
			// with no weight and a 6 em cap, and clears the text's own padding.
			textView.setGravity(Gravity.CENTER);

			// The container is looked up by a numeric resource id; when it is not found this step
			// is skipped.
			View layoutView = bindView.findViewById(2131166440);

			if (layoutView != null) {
				layoutView.setPadding(0, 0, 0, 0);
				if (layoutView instanceof LinearLayout) {
					((LinearLayout) layoutView).setGravity(Gravity.CENTER);
				}
			}

			ViewGroup.LayoutParams params = textView.getLayoutParams();

			if (params != null && params instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;

				p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				p.gravity = Gravity.CENTER;
				p.weight = 0;

				textView.setLayoutParams(p);
                textView.setMaxEms(6);
			}

			textView.setPadding(0, 0, 0, 0);
			break;
		case 2: // 右
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;
		default:
			textView.setGravity(Gravity.CENTER_VERTICAL);
			break;
		}

		// Empty text hides the view rather than leaving blank space; non-empty text is trimmed
		// before display.
		if (!TextUtils.isEmpty(txt)) {
			textView.setText(txt.trim());
		} else {
			textView.setVisibility(View.GONE);
		}
		setStyleFlag(textView, 2);
	}

	/**
	 * 绑定定icon
	 * 
	 * @param bindView
	 * @param viewId
	 * @param url
	 */
	private void bindIcon(View bindView, int viewId, String url) {
		// Without a drawablePullover no icon loading is set up and the icon views stay as
		// inflated.
		if (bindView == null || viewId == 0 || drawablePullover == null) {
			return;
		}

		IconView imageView = (IconView) bindView.findViewById(viewId);
		if (imageView != null) {
			imageView.setDrawablePullover(drawablePullover);
            // Icons are shaped as a 30dp square.
            int iconDimension = DensityUtil.dip2px(30);
            imageView.setIconShape(iconDimension, iconDimension);
            imageView.setIcon(url);
		}
	}

    @Override
    public final View findViewAt(int x, int y) {
        View dstView = null;
        if (portalForm != null) {
            // Multi-column grids descend from contentLayout, shifting x and y into each child's
            // coordinates, and return the first hit carrying a selectable ItemTag; if none is
            // found, the leaf or null where the walk ends is returned.
            if (portalForm.rowCol > 1) {
                dstView = contentLayout;
                while (dstView != null && dstView instanceof ViewGroup) {
                    x = x - dstView.getLeft();
                    y = y - dstView.getTop();
                    dstView = findChildAt(dstView, x, y);
                    if (dstView != null) {
                        Object tag = dstView.getTag();
                        if (tag != null && tag instanceof ItemTag && ((ItemTag) tag).selectable) {
                            return dstView;
                        }
                    }
                }
            } else {
                // A single-record list prefers the right_layout view under the point and falls
                // back to the whole content layout.
                if (portalForm.recordCount == 1) {
                    View child = findChildAt(contentLayout, x, y);
                    while (child != null && child instanceof ViewGroup) {
                        x = x - child.getLeft();
                        y = y - child.getTop();
                        child = findChildAt(child, x, y);
                        if (child != null && child.getId() == R.id.right_layout) {
                            dstView = child;
                            break;
                        }
                    }
                    if (dstView == null) {
                        dstView = contentLayout;
                    }
                    return dstView;
                }
                // Otherwise the hit is a direct child of contentLayout, that is a whole row or
                // divider.
                dstView = findChildAt(contentLayout, x, y);
            }
        }
        return dstView;
    }
}
