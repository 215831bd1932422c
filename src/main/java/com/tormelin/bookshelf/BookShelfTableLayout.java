/*
 * Lays book items out as table rows and tracks the drag of one item: hit tests map a touch point
 * to a grid index, onDrag moves a floating ImageView with the finger, and updateTarget reports the
 * drop index to the folder or switch listener. The host must set colCount, rowCount, itemCount and
 * the draw view through the setters before dragging, because the position math reads them
 * directly. A drag runs showDragView, then repeated onDrag and updateTarget calls, and ends with
 * resetDrag, which clears the touch anchor and the target.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.ScreenUtils;
import com.tormelin.mainutil.tutil.AppUtil;

/**
 * 书架TableLayout
 */
public class BookShelfTableLayout extends TableLayout {

	public interface ItemFilter {
		/**
		 * 判断下标选项，能否框选（能否触发拖动事件）
		 * 
		 * @param position
		 *            下标
		 * @return 是否选中
		 */
		boolean isSelectable(int position);
	}

	public interface DragListener {
		/**
		 * 判断是否可以拖动
		 */
		boolean isDraggable();

		/**
		 * 某个Item被点击
		 * 
		 * @param position
		 *            拖动对应的position
		 */
		void onItemClick(int position);
	}

	/**
	 * Item选择状态监听器
	 */
	public interface ItemSelectionListener {
		/** 是否多选 */
		boolean isMultiSelect();

		/** 选择操作 */
		boolean onSelect(int position);

		/** 取消选择操作 */
		boolean onDeselect(int position);

		/** 全选 */
		boolean onSelectAll();
	}

	/**
	 * 获取已选项IDS
	 */
	public interface SelectedIdsProvider {
		Integer[] getSelectedIds();
	}

	private ImageView drawView;
	private View placeholderView;

	/**
	 * 画笔
	 */
	private Paint paint;

	/**
	 * 每个Item的位置
	 */
	private Rect rect = new Rect();

	/**
	 * Last touch point seen by onDrag. Each move shifts drawView by the distance from this point.
	 * resetDrag sets it to null, and the next onDrag call starts again from its own event point.
	 */
	private Point lastTouch;

	/**
	 * 拖动视图的x坐标
	 */
	private int dragX;

	/**
	 * 拖动视图的y坐标
	 */
	private int dragY;

	/**
	 * 列数
	 */
	private int colCount;

	/**
	 * 行数
	 */
	private int rowCount;

	/**
	 * item的宽度
	 */
	private int itemWidth = 160;

	/**
	 * item的高度
	 */
	private int itemHeight = 145;

	private static final float SCALE_NORMAL = 1.0f;
	private static final float SCALE_SMALL = 0.8f;

	private static final int NO_POSITION = -1;

	/**
	 * 移动View的索引
	 */
	private int startPosition;
	/**
	 * 移动目标View的索引
	 */
	private int targetPosition;

	private int itemCount = 0;

	private boolean dragging = false;

	public BookShelfTableLayout(Context context) {
		super(context);
		initView();
	}

	public BookShelfTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private CreateFolderListener createFolderListener;
	private SwitchDataListener switchDataListener;

	private void initView() {
		// A ViewGroup skips onDraw by default; clearing this flag lets the layout draw its own
		// content with the paint configured below.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(getResources().getColor(R.color.common_gray));
		paint.setTextSize(AppUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP,
				18.0F));
	}

	/**
	 * Takes the width of the first item in the first row, which overwrites the itemWidth field;
	 * with no item or a zero width it returns column 0, and an x on or beyond the horizontal
	 * padding gives NO_POSITION. Example: paddingLeft 10, width 150 and x 320 give (320 - 10) /
	 * 150 = 2.
	 */
	private int getColumn(int x, int y) {

		itemWidth = 0;
		if (getChildAt(0) != null
				&& ((ViewGroup) getChildAt(0)).getChildAt(0) != null) {
			itemWidth = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
		}
		if (itemWidth == 0) {
			return 0;
		}

		if (x > getPaddingLeft() && x < getWidth() - getPaddingRight()) {
			return (x - getPaddingLeft()) / itemWidth;
		}
		return NO_POSITION;
	}

	/**
	 * Combines row and column into a row-major index, so row 2 and column 2 with colCount 4 give
	 * 10; only a column miss yields NO_POSITION, since getRow always returns a row.
	 */
	private int getPosition(int x, int y) {
		int row = getRow(x, y);
		int col = getColumn(x, y);

		return col == NO_POSITION ? NO_POSITION : row * colCount + col;
	}

	/**
	 * Takes the first row's height, which overwrites itemHeight, and clamps any point below the
	 * grid to the last row: with height 200 and rowCount 3, y 450 gives row 2 and y 900 also gives
	 * row 2. No rows or a zero height give row 0.
	 */
	private int getRow(int x, int y) {
		itemHeight = 0;
		if (getChildAt(0) != null) {
			itemHeight = getChildAt(0).getHeight();
		}
		if (itemHeight == 0) {
			return 0;
		}

		int row;
		if (y / itemHeight >= rowCount) {// 最后一排
			row = rowCount - 1;
		} else {
			row = y / itemHeight;
		}
		return row;
	}

	private int getScrollOffset() {
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * Shifts by whole cells, splitting the index difference with % and / on colCount: moving from
	 * 1 to 6 with 4 columns gives offset 5, so one cell right and one row down. Negative offsets
	 * give negative shifts, colCount 0 throws ArithmeticException, and fill-after keeps the view
	 * at the end point.
	 */
	public Animation createMoveAnimation(int fromPosition, int toPosition) {
		int offset = toPosition - fromPosition;
		Animation aset = new TranslateAnimation(0, offset % colCount
				* itemWidth, 0, offset / colCount * itemHeight);
		aset.setDuration(200);
		aset.setFillAfter(true);
		return aset;
	}

	public int getColCount() {
		return colCount;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public boolean checkItemAt(int position, int x, int y) {
		boolean checked = false;
		int itemCount = getItemCount();
		if (itemCount > position) {
			new Rect();
			int position2 = position - getScrollOffset();
			int row = position2 / colCount;
			int col = position2 % colCount;
			LinearLayout rowView = (LinearLayout) getChildAt(row);

			if (rowView != null) {
				rowView.getChildAt(col);
			}

		}
		return checked;
	}

	/**
	 * Moves drawView by the finger's change since the last event: with left 100, lastTouch.x 50
	 * and event x 70 the new left is 120. The first call after resetDrag only anchors lastTouch,
	 * so its shift is zero.
	 */
	public void onDrag(MotionEvent event) {
		if (drawView != null) {
			if (lastTouch == null) {
				lastTouch = new Point((int) event.getX(), (int) event.getY());
			}

			int posLeft = drawView.getLeft() + (int) event.getX()
					- lastTouch.x;
			int posTop = drawView.getTop() + (int) event.getY() - lastTouch.y;
			lastTouch.set((int) event.getX(), (int) event.getY());
			LogUtil.d("posLeft " + posLeft);
			LogUtil.d("posTop " + posTop);
			drawView.layout(posLeft, posTop, posLeft + drawView.getWidth(),
					posTop + drawView.getHeight());

		}
	}

	/**
	 * A point that maps to NO_POSITION keeps the previous target; at least one row must exist,
	 * since the first and last rows' bounds are read below without a null check.
	 */
	public void updateTarget(int x, int y) {
		int res = getPosition(x, y);

		if (res != NO_POSITION) {
			targetPosition = res;
		}

		// Points above the first row snap to index 0, and points below the last row, or level with
		// it but right of its end, snap to the last item.
		if (y < getChildAt(0).getTop()) {
			targetPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()
				|| (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
						getChildCount() - 1).getRight())) {
			targetPosition = getItemCount() - 1;
		}

		if (placeholderView != null) {
			placeholderView.setVisibility(VISIBLE);
		}

		// The listener fires on every call whose target differs from the start and lies within the
		// item count, not only when the target changes, so callers get repeated calls while the
		// finger rests on one cell.
		if ((targetPosition != startPosition) && (targetPosition > -1)
				&& (targetPosition < getItemCount())) {
			if (checkItemAt(targetPosition, x, y)) {
				if (createFolderListener != null) {
					createFolderListener.onCreateFolder(startPosition,
							targetPosition);
				}
			} else {
				if (switchDataListener != null) {
					switchDataListener.onSwitchData(startPosition,
							targetPosition);
				}
			}
		}
	}

	/**
	 * 开始拖动动画，在拖动位置显示拖动的图片
	 */
	public void showDragView(Bitmap bitmap, int row, int col) {
		// The draw view must use AbsoluteLayout params, or the cast below throws; its parent is
		// shown first because resetDrag sets it to GONE.
		if (drawView != null) {
			((View) (drawView.getParent())).setVisibility(View.VISIBLE);
			int posLeft = dragX;
			int posTop = dragY - ScreenUtils.getTopOffset();
			LogUtil.d("posLeft " + posLeft);
			LogUtil.d("posTop " + posTop);
			drawView.setImageBitmap(bitmap);
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) drawView
					.getLayoutParams();
			params.x = posLeft;
			params.y = posTop;
			drawView.setLayoutParams(params);

			drawView.setVisibility(View.VISIBLE);
			drawView.invalidate();
			LogUtil.d("posLeft : " + drawView.getLeft());
			LogUtil.d("posTop  :" + drawView.getTop());

			int[] location = new int[2];
			drawView.getLocationOnScreen(location);

			LogUtil.d("posLeft111 : " + location[0]);
			LogUtil.d("posTop111  :" + location[1]);

			// Grows the image from 1.0 to 1.2 over 50 ms, and fill-after keeps it enlarged for the
			// rest of the drag.
			ScaleAnimation scaleAni = new ScaleAnimation(
					SCALE_NORMAL, SCALE_NORMAL + 0.2f, SCALE_NORMAL,
					SCALE_NORMAL + 0.2f);
			scaleAni.setDuration(50);
			drawView.setAnimation(scaleAni);
			scaleAni.setFillAfter(true);
			drawView.startAnimation(scaleAni);
		}
	}

	/**
	 * Hides the floating image and its parent, shows the placeholder again, and sets the target to
	 * NO_POSITION so the next drag does not start from a stale index.
	 */
	public void resetDrag() {
		if (drawView != null) {
			drawView.setVisibility(View.INVISIBLE);
			drawView.invalidate();
			((View) (drawView.getParent())).setVisibility(View.GONE);
		}

		if (placeholderView != null) {
			placeholderView.setVisibility(VISIBLE);
		}

		lastTouch = null;
		targetPosition = NO_POSITION;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public void setCreateFolderListener(CreateFolderListener listener) {
		createFolderListener = listener;
	}

	public void setDrawView(ImageView drawView) {
		this.drawView = drawView;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setSwitchDataListener(SwitchDataListener listener) {
		switchDataListener = listener;
	}

	/**
	 * 列表刷新
	 */
	public interface Refreshable {
		void refresh();
	}

	/**
	 * 创建文件夹
	 */
	public interface CreateFolderListener {
		/**
		 * 创建文件夹
		 * 
		 * @param fromPosition
		 *            开始拖动的索引
		 * @param toPosition
		 *            拖动的目标索引
		 */
		void onCreateFolder(int fromPosition, int toPosition);
	}

	/**
	 * 交换数据
	 */
	public interface SwitchDataListener {
		/**
		 * 交换数据
		 * 
		 * @param fromPosition
		 *            开始拖动的索引
		 * @param toPosition
		 *            拖动的目标索引
		 */
		void onSwitchData(int fromPosition, int toPosition);
	}

	public interface PositionListener {
		void onPositionChanged(int newPosition);
	}

	public interface SimpleCallback {
		void onDone();
	}

}
