/*
 * Draws the current chapter name, shortened to fit, together with a line drawn with linePaint,
 * both through ChapterNameRenderer. The text paint and line paint are recolored through setters
 * that invalidate the view. The drawing padding is captured once at construction, while
 * measurement reads the current padding. The percent is stored and returned but plays no part in
 * drawing.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.ViewPadding;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

public class StatePanelView extends View {
	private Paint paint;

	/**
	 * Starts empty; setChapterName ignores null or empty names, so the last non-empty name stays.
	 */
	private String chapterName = "";

	private float percent;

	/**
	 * Color comes from AppSettings at construction until setLinePaintColor changes it.
	 */
	private Paint linePaint;

	// 存放绘图的范围
	private ViewPadding padding;

	public StatePanelView(Context context) {
		this(context, null);
	}

	public StatePanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Snapshot of the padding, used for drawing; measureHeight reads the current padding
		// instead.
		this.padding = new ViewPadding(this.getPaddingLeft(), this
				.getPaddingTop(), this.getPaddingRight(), this
				.getPaddingBottom());
		initPaints();
	}

	private void initPaints() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// 设置画笔接合处为圆弧状
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setColor(Color.BLACK);

		paint.setTextSize(AppUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f));

		linePaint = new Paint();
		linePaint.setColor(AppSettings.getInstance().getLineColor());
	}

	// 响应measure过程的计算规则
	private int measureHeight(int measureSpec) {
		ViewPadding currentPadding = new ViewPadding(this.getPaddingLeft(), this
				.getPaddingTop(), this.getPaddingRight(), this
				.getPaddingBottom());
		return ChapterNameRenderer.measureHeight(measureSpec, this.paint, currentPadding);
	}

	private int measureWidth(int measureSpec) {
		return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
	}

	public String getChapterName() {
		return chapterName;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public float getPercent() {
		return percent;
	}

	// 处理View的绘制过程
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		final int width = this.getWidth();
		final int height = this.getHeight();

		// The name is re-ellipsized on every draw for the current width and the captured padding.
		String name = ChapterNameRenderer.ellipsize(this.paint, width,
				this.padding, chapterName);

		ChapterNameRenderer.draw(canvas, this.paint, width, height,
				this.padding, name, linePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setChapterName(String chapterName) {
		// Does not invalidate, so a new name appears only on the next redraw.
		if (!TextUtils.isEmpty(chapterName))
			this.chapterName = chapterName;
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setLinePaintColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}
}
