/*
 * Custom View that previews the reader's text settings by drawing sample text over the reading
 * background. loadSettings reads font size, spacing, underline, bold and skew from AppSettings and
 * loads two demo strings; only the attribute constructor calls it, so with the one-argument
 * constructor it must be called before loadColors, applyTypeface or onDraw. In MODE_PLAIN, onDraw
 * fills a color or draws the BackgroundRenderer background, then drawDemoText places the two lines
 * character by character. In MODE_FRAMED it fills an inset rectangle or the background, optionally
 * draws padding decoration, and wraps only the title through TypeSetFactory and the static
 * drawLines.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.BackgroundRenderer;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;
import com.tormelin.setting.color.FontFaceHelper;

public class TextDemoPanel extends View {
	public static final int MODE_PLAIN = 0;
	public static final int MODE_FRAMED = 1;

	/**
	 * 字体的大小
	 */
	private int textSize = 20;
	/**
	 * 行间距
	 */
	private int verticalSpacing = 10;

	/** 字间距 */
	private int horizontalSpacing = 0;
	/**
	 * 每行起始的横坐标
	 */
	private int startX = 20;
	/**
	 * 是否加粗
	 */
	private boolean fakeBold = false;
	/**
	 * 是否加下划线
	 */
	private boolean showUnderline = false;

	/** 绘制文字的颜色 */
	private int textColor;
	/** 绘制用的画笔 */
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 画笔的坐标 */
	private float penX = 0, penY = 0;

	/**
	 * The two demo lines; drawDemoText indexes length - 1 of each, so both must be non-empty.
	 */
	private char[] titleChars = null;
	private char[] subtitleChars = null;

	/**
	 * 绘制时候纯背景色
	 */
	private int bgColor = 0;

	/**
	 * 绘制背景的方式，目前可用的两种，plain 和framed
	 */
	private int drawMode = MODE_PLAIN;
	/**
	 * 背景图像
	 */
	private Bitmap bgBitmap = null;

	/**
	 * 是否绘制缩进区域
	 */
	private boolean drawPadding = false;
	/**
	 * 是否绘制背景
	 */
	private boolean drawBackground = true;

	/**
	 * 绘制排版区域
	 */
	private Rect paddingRect = new Rect(0, 0, 0, 0);

	/**
	 * 边框画笔
	 */
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Context context;
	private AppSettings settings;

	public TextDemoPanel(Context context) {
		super(context);
		this.context = context;
	}

	public TextDemoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadSettings();
	}

	/**
	 * EXACTLY and AT_MOST both take the offered size; UNSPECIFIED falls back to a fixed 500 px.
	 */
	private int measureWidth(int measureSpec) {
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			result = size;
		} else {
			result = 500;
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// 80 dp converted to pixels, e.g. 160 px at density 2.
		int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics());

		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			result = size;
		} else {
			result = defaultSize;
		}

		return result;
	}

	/**
	 * 释放背景图片
	 */
	public void releaseBitmap() {
		// Only drops the reference and never recycles the bitmap, which comes from the settings'
		// background drawable.
		if (bgBitmap != null) {
			bgBitmap = null;
		}
	}

	/**
	 * 绘制两行文字
	 * 
	 * @param canvas
	 */
	public void drawDemoText(Canvas canvas) {
		// First baseline is one text size plus half the line spacing, e.g. 40 + 10 / 2 = 45.
		penY = textSize + verticalSpacing / 2.0f;
		// The loop stops one short because each step looks at the next character; the last
		// character is drawn after the loop. For "ab中", a to b advances by width only, while b to
		// 中 adds horizontalSpacing.
		for (int i = 0; i < titleChars.length - 1; i++) {
			canvas.drawText(titleChars[i] + "", penX, penY, textPaint);
			// 如果是字符或数字，则相邻的数字和字符之间没有空隙
			if (((titleChars[i] >= 'a' && titleChars[i] <= 'z')
					|| (titleChars[i] >= 'A' && titleChars[i] <= 'Z') || (titleChars[i] >= '0' && titleChars[i] <= '9'))
					&& ((titleChars[i + 1] >= 'a' && titleChars[i + 1] <= 'z')
							|| (titleChars[i + 1] >= 'A' && titleChars[i + 1] <= 'Z') || (titleChars[i + 1] >= '0' && titleChars[i + 1] <= '9')))
				penX += textPaint.measureText(titleChars[i] + "");
			else {
				penX += textPaint.measureText(titleChars[i] + "") + horizontalSpacing;
			}
		}
		canvas.drawText(titleChars[titleChars.length - 1] + "", penX, penY, textPaint);
		// Underline runs from startX to the right edge of the last glyph, textSize / 6 below the
		// baseline, e.g. 6 px for size 36.
		if (showUnderline)
			canvas.drawLine(
					startX,
					penY + textSize / 6.0f,
					penX
							+ textPaint.measureText(titleChars[titleChars.length - 1]
									+ ""), penY + textSize / 6.0f, textPaint);
		penX = startX;
		// The second baseline sits one text size plus the full line spacing below the first.
		penY += textSize + verticalSpacing;
		for (int i = 0; i < subtitleChars.length - 1; i++) {
			canvas.drawText(subtitleChars[i] + "", penX, penY, textPaint);
			// 如果是字符或数字，则相邻的数字和字符之间没有空隙
			if (((subtitleChars[i] >= 'a' && subtitleChars[i] <= 'z')
					|| (subtitleChars[i] >= 'A' && subtitleChars[i] <= 'Z') || (subtitleChars[i] >= '0' && subtitleChars[i] <= '9'))
					&& ((subtitleChars[i + 1] >= 'a' && subtitleChars[i + 1] <= 'z')
							|| (subtitleChars[i + 1] >= 'A' && subtitleChars[i + 1] <= 'Z') || (subtitleChars[i + 1] >= '0' && subtitleChars[i + 1] <= '9')))
				penX += textPaint.measureText(subtitleChars[i] + "");
			else {
				penX += textPaint.measureText(subtitleChars[i] + "") + horizontalSpacing;
			}
		}
		canvas.drawText(subtitleChars[subtitleChars.length - 1] + "", penX, penY,
				textPaint);
		if (showUnderline)
			canvas.drawLine(
					startX,
					penY + textSize / 6.0f,
					penX
							+ textPaint.measureText(subtitleChars[subtitleChars.length - 1]
									+ ""), penY + textSize / 6.0f, textPaint);
		// Resetting penX makes the next call start again at the left edge.
		penX = startX;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置
	 */
	public void loadSettings() {
		settings = AppSettings.getInstance();
		titleChars = getResources().getString(R.string.app_name)
				.toCharArray();
		subtitleChars = getResources().getString(R.string.demo_line2)
				.toCharArray();
		showUnderline = settings.getUnderline() != null;
		float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Size is (level + 12) sp scaled and rounded, e.g. level 6 at scaledDensity 2 gives 18 * 2
		// + 0.5 = 36.5, truncated to 36.
		textSize = Float
				.valueOf((settings.getFontSizeLevel() + 12)
						* density + 0.5f).intValue();

		textPaint.setTextSize(textSize);
		verticalSpacing = settings.getLineSpacing();
		horizontalSpacing = settings.getWordSpacing();
		if (settings.getBold() != null)
			textPaint.setFakeBoldText(true);
		else
			textPaint.setFakeBoldText(false);
		// Skew comes from the settings here; setItalic instead applies a fixed -0.3 or 0.
		textPaint.setTextSkewX(TextLayoutUtil.getOffset(settings));

		penX = startX;
	}

	public void setFakeBold(boolean flag) {
		fakeBold = flag;
		textPaint.setFakeBoldText(flag);
	}

	public void setItalic(boolean isItalic) {
		if (!isItalic)
			textPaint.setTextSkewX(0);

		else
			textPaint.setTextSkewX(-0.3f);
	}

	public void setShowUnderline(boolean showMark) {
		showUnderline = showMark;
	}

	public void loadColors() {
		releaseBitmap();
		// A bitmap is kept only in background mode 1 when the drawable is a BitmapDrawable;
		// otherwise onDraw falls back to a solid color.
		if (drawBackground && settings.getBackgroundMode() == 1
				&& settings.getBackgroundDrawable(context) != null
				&& settings.getBackgroundDrawable(context) instanceof BitmapDrawable)
			bgBitmap = ((BitmapDrawable) settings.getBackgroundDrawable(context)).getBitmap();

		if (drawBackground)
			bgColor = settings.getBackgroundColor();

		setColor(settings.getTextColor());
	}

	public void applyTypeface() {
		textPaint.setTypeface(FontFaceHelper.getTypeface(settings
				.getFontFace()));
	}

	public static float drawTypesetBase(Canvas canvas, StringBuffer text, float penY,
			float paddingLeft, float bottom, TypesetBase typeset, Paint paint) {
		// Lays out the whole buffer from offset 0 and returns the baseline after the last line
		// drawn.
		int start = 0;
		LineLayout lineLayout = typeset.layout(text, start);
		return drawLineLayout(canvas, text, penY, paddingLeft, bottom, lineLayout,
				paint);
	}

	public static float drawLineLayout(Canvas canvas, StringBuffer buffer, float py,
			float px, float bottom, LineLayout lineLayout, Paint paint) {
		return drawLines(canvas, buffer, py, px, bottom, lineLayout, paint,
				AppSettings.getInstance().getUnderline() != null);
	}

	public static float drawLines(Canvas canvas, StringBuffer buffer, float py,
			float px, float bottom, LineLayout lineLayout, Paint paint, boolean underline) {
		// Bottom typeset mode 0 lets text run past bottom; the stop check applies only in other
		// modes, and a bottom of -1 turns it off.
		boolean overflow = AppSettings.getInstance().getBottomTypesetMode() == 0;
		float lineExtra = AppSettings.getInstance().getLineSpacing();
		float yinterval = paint.getTextSize();

		int totalItem = lineLayout.lines.size();
		int idx = 0;
		int lineIndex = 0;

		// lines holds fragments and lineStarts[k] is the index of line k's first fragment; the
		// baseline moves only after a line's last fragment. With lineStarts {0, 2} and four
		// fragments, fragment 0 continues because lineStarts[1] is 2, not 1, while fragment 1
		// reaches index 2 and ends the line.
		while (idx < totalItem) {
			TypeSetItem lineItem = lineLayout.lines.get(idx);
			canvas.drawText(buffer, lineItem.start, lineItem.end, px + lineItem.x, py, paint);
			// 只有一行的最后一个片段画完之后才换行
			if (++idx != totalItem) {
				int nextLine = lineIndex + 1;
				if (nextLine >= lineLayout.lineCount || idx != lineLayout.lineStarts[nextLine]) {
					continue;
				}
			}
			lineIndex++;
			if (underline)
				canvas.drawLine(ReaderMargins.leftMargin, py + 3, lineItem.x + lineItem.width,
						py + 3, paint);
			// Each line advances by text size plus configured spacing, e.g. 40 + 10 = 50.
			py += yinterval + lineExtra;
			if (bottom > -1 && (!overflow && py > bottom)) {
				break;
			}
		}
		return py;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int statusHeight = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);//章节名高度
		int headHeight =(int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		boolean isOverflow = settings.getBottomTypesetMode() == 0;//底部空白部分是否排版
		// When the bottom does not overflow, the top moves down by the chapter-name height, the
		// height loses the detail area, and the bottom limit shrinks by one line spacing.
		int y = ReaderMargins.topMargin + (isOverflow ? 0 : statusHeight);
	    applyTypeface();
		int realWidth = getMeasuredWidth();
		int realHeight = getMeasuredHeight()- (isOverflow ? 0 : headHeight);
        int bottomMargin=realHeight-ReaderMargins.bottomMargin;//排版区域的底部
		if(!isOverflow)
		    bottomMargin -= verticalSpacing;
		if (drawMode == MODE_PLAIN) {
			if (drawBackground) {
				// Mode 2, or a missing or recycled bitmap, means a solid fill; drawARGB forces
				// full alpha, so the color's own alpha is ignored.
				if (settings.getBackgroundMode() == 2) {
					canvas.drawARGB(
							0xff,
							Color.red(bgColor),
							Color.green(bgColor),
							Color.blue(bgColor));//设置背景颜色
					drawDemoText(canvas);
					return;
				} else if (bgBitmap == null || bgBitmap.isRecycled()) {
					canvas.drawARGB(
							0xff,
							Color.red(bgColor),
							Color.green(bgColor),
							Color.blue(bgColor));
					drawDemoText(canvas);
					return;
				}
			}
			if (drawBackground)
				try {
					BackgroundRenderer.getInstance().drawBackground(canvas);

				} catch (Throwable th) {
					LogUtil.log(th);
					BackgroundRenderer.getInstance().drawBackground(canvas);
				}
			drawDemoText(canvas);

			return;
		}

		// Framed mode without a bitmap fills only the rectangle inside padding and margins, using
		// the settings' color rather than bgColor.
		if (drawBackground && (bgBitmap == null || bgBitmap.isRecycled())) {
			borderPaint.setColor(settings.getBackgroundColor());
			canvas.drawRect(
					new Rect(paddingRect.left + ReaderMargins.leftMargin, paddingRect.top + ReaderMargins.topMargin,
							realWidth - paddingRect.right - ReaderMargins.rightMargin, realHeight
							- paddingRect.bottom - ReaderMargins.bottomMargin),
					borderPaint);
		} else if (drawBackground) {
			try {
				BackgroundRenderer.getInstance().drawBackground(canvas);
			} catch (Throwable th) {
				LogUtil.log(th);
				BackgroundRenderer.getInstance().drawBackground(canvas);
			}
		}
		if (drawPadding) {//需要绘制左右上下缩进区域。
			// paddingRect is refreshed after the frame fill, so the fill above uses the value from
			// the previous draw, initially all zeros.
			paddingRect = DrawDecorationHelper.getPaddingRect();
			DrawDecorationHelper.drawPadding(canvas, getMeasuredWidth(),
					getMeasuredHeight());//绘制缩进区域
		}
		// Only the title is drawn in framed mode.
		String text = new String(titleChars);
		penY = y;
		penY += textSize;
		TypesetBase typesetBase = TypeSetFactory.createWrapping(
				textPaint, realWidth - (paddingRect.left + paddingRect.right), horizontalSpacing, true);
		if (!StringUtil.isEmpty(text)) {
			penY = drawTypesetBase(canvas, new StringBuffer(text), penY, paddingRect.left,
					bottomMargin, typesetBase, textPaint);
			int type = settings.getParagraphIndentMode();
			if (type == 0) {
				penY += (textSize + verticalSpacing) << 1;
			} else if (type == 1) {
				penY += textSize + verticalSpacing;
			}
			penY += textSize + verticalSpacing;
			penY += settings.getParagraphSpacing();

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Only stores the color used for plain-mode fills, while setBackgroundColor also sets the
	 * View's own background.
	 */
	public void setBackground(int color) {
		bgColor = color;
	}

	@Override
	public void setBackgroundColor(int color) {
		bgColor = color;
		super.setBackgroundColor(color);
	}

	/**
	 * 设置背景图片
	 * 
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bgBitmap = bitmap;
	}

	/**
	 * 设置颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		textColor = color;
		textPaint.setColor(textColor);
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	/**
	 * 设置是否需要绘制缩进填充
	 * 
	 * @param enable
	 */
	public void setDrawPaddingEnable(boolean enable) {
		drawPadding = enable;
	}

	public void setH_spacing(int hspaing) {
		horizontalSpacing = hspaing;
	}

	/**
	 * 设置绘制文字
	 * 
	 * @param title
	 * @param subtitle
	 */
	public void setParagraphData(String title, String subtitle) {
		titleChars = title.toCharArray();
		subtitleChars = subtitle.toCharArray();

	}

	/**
	 * 设置文字大小，当前以像素为单位
	 * 
	 * @param size
	 */
	public void setTextSize(int size) {
		// Stores the pixel value used for baselines and underline offsets; the paint keeps its
		// size until setTextsize or loadSettings runs.
		this.textSize = size;
	}

	/**
	 * 设置文字的大小
	 * 
	 * @param size
	 */
	public void setTextsize(int size) {
		// Uses density rather than scaledDensity, e.g. 18 at 3.0 gives 54.5, truncated to 54.
		float density = getContext().getResources().getDisplayMetrics().density;
		textSize = (int) (size * density + 0.5f);
		textPaint.setTextSize(textSize);
	}

	/**
	 * 设置行间距
	 * 
	 * @param vspaing
	 */
	public void setV_spacing(int vspaing) {
		verticalSpacing = vspaing;
	}

}
