/*
 * Draws a reader status strip: the time, reading percent, battery and an optional chapter mark
 * over the background color from settings. All drawing goes through BasePageItem. Setters store
 * the new value and invalidate, so the next draw shows it. The drawing padding is captured once in
 * the constructor, while measurement reads the current padding.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.ViewPadding;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.setting.AppSettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateBannerView extends View {
	private Paint paint;

	private String timeText;
	private String percentText;

	/**
	 * Level as passed to setBattery; not range-checked here.
	 */
	private float battery;

	// 存放绘图的范围
	private ViewPadding padding;

	private float batteryWidth;
	private float batteryHeight;

	/**
	 * Starts at 1; the chapter mark is flagged when this is a multiple of chapterMarkInterval.
	 */
	private int chapterIndex = 1;

	public StateBannerView(Context context) {
		this(context, null);
	}

	public StateBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.padding = new ViewPadding(this.getPaddingLeft(), this
				.getPaddingTop(), this.getPaddingRight(), this
				.getPaddingBottom());
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// 设置画笔接合处为圆弧状
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.BLACK);

		// 10sp text and a 17 by 9dp battery, all converted to pixels by AppUtil.applyDimension.
		paint.setTextSize(AppUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f));

		batteryWidth = AppUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		batteryHeight = AppUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f);

		// Initial state is the current time, "0.0%" and an empty battery. percentFormat is usable
		// here because field initializers run before the constructor body.
		setToNow();
		setPercent(0.0f);
		setBattery(0.0f);
	}

	// 响应measure过程的计算规则
	private int measureHeight(int measureSpec) {
		ViewPadding currentPadding = new ViewPadding(this.getPaddingLeft(), this
				.getPaddingTop(), this.getPaddingRight(), this
				.getPaddingBottom());
		return BasePageItem.measureHeight(measureSpec, this.paint,
				currentPadding, batteryHeight);
	}

	private int measureWidth(int measureSpec) {
		return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
	}

	public float getBattery() {
		return battery;
	}

	// 处理View的绘制过程
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		final int width = this.getWidth();
		final int height = this.getHeight();

		AppSettings settings = AppSettings.getInstance();
		// Fills with the settings background on every draw, covering any view background.
		canvas.drawColor(settings.getBackgroundColor());

		// 时间
		BasePageItem.drawTime(canvas, this.paint, height,
				this.padding, this.timeText, 0);

		BasePageItem.drawPercent(canvas, this.paint, width,
				height, this.padding, this.percentText, 0);

		BasePageItem.drawBattery(canvas, this.paint, width, height,
				this.padding, batteryWidth, batteryHeight, this.battery, 0);

		// For example, index 10 with interval 5 flags the mark, while index 7 does not.
		if (AppSettings.getInstance().showChapterMark)
			BasePageItem.drawChapterMark(canvas, paint, width, height, this.battery,
					0, chapterIndex % AppSettings.getInstance().chapterMarkInterval == 0 ? true : false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setBattery(float battery) {
		this.battery = battery;
		invalidate();
	}

	public void setChapterIndex(int readChapterIndex) {
		this.chapterIndex = readChapterIndex;
		// Uses postInvalidate, so this can be called off the UI thread, unlike the other setters,
		// which use invalidate.
		this.postInvalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setPercent(float pageIndex) {
		// Takes a fraction, e.g. 0.4567 gives 45.67, formatted as "45.7%".
		percentText = percentFormat.format(pageIndex * 100) + "%";
		invalidate();
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}

	public void setToNow() {

		// 24-hour time in the default time zone; it changes only when setToNow is called again.
		timeText = new SimpleDateFormat("HH:mm")
				.format(new Date());
		invalidate();
	}

	DecimalFormat percentFormat = new DecimalFormat("###0.0");

}
