/*
 * Draws the text at a chapter's end: an optional chapter title in a font 4px larger, then each
 * non-blank paragraph, styled from AppSettings. measureContentHeight predicts the height onDraw
 * paints by repeating the same spacing steps, so the two must change together. initSettings
 * creates the settings reference and the typesetter, and only the AttributeSet constructor calls
 * it; otherwise a caller must call it before measuring, laying out or drawing. onLayout later sets
 * the typesetter's line width to the real view width.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.setting.AppSettings;
import com.tormelin.setting.TextLayoutUtil;
import com.tormelin.setting.color.FontFaceHelper;

import java.util.ArrayList;
import java.util.List;

public class EndTextPanel extends View {

	/**
	 * Pixel defaults that initSettings replaces, except titleSpacing, which only sets lineHeight.
	 */
	private int textSize = 20;
	private int lineSpacing = 10;
	private int paragraphSpacing = 0;
	private int titleSpacing = 20;

	Rect padding;

	/**
	 * Running y position for drawing, reset at the start of each onDraw and advanced per line and
	 * paragraph.
	 */
	private float drawY;
	private float lineHeight;
	TypesetBase layout;
	private Paint paint;

	private int color;

	private int background;

	private String chapterTitle;

	/**
	 * Paragraph text kept as char arrays, replaced wholesale by setParagraphData.
	 */
	ArrayList<char[]> paragraphs;

	private AppSettings settings;

	private boolean drawSpacingFlag;

	/**
	 * Unlike the AttributeSet constructor, this one skips initSettings, so settings and layout
	 * stay null until it is called.
	 */
	public EndTextPanel(Context context) {
		super(context);
		lineHeight = 0;
		drawY = 0;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		background = 0;

		padding = new Rect(0, 0, 0, 0);
		drawSpacingFlag = true;
		paragraphs = new ArrayList<char[]>();
	}

	public EndTextPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineHeight = 0;
		drawY = 0;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		background = 0;
		padding = new Rect(0, 0, 0, 0);
		drawSpacingFlag = true;
		paragraphs = new ArrayList<char[]>();

		initSettings();
	}

	/**
	 * Enlarges the paint by 4px while the title is laid out and drawn, then restores it. drawY
	 * advances by (textSize + lineSpacing + 4) per title line, e.g. textSize 40, lineSpacing 10
	 * and two lines add 108.
	 */
	private void drawChapterTitle(Canvas canvas, String chapterTitle, int width) {
		float textsize = paint.getTextSize();
		paint.setTextSize(textsize + 4);

		StringBuffer buffer = new StringBuffer(chapterTitle);
		LineLayout lineLayout = layout.layout(buffer, 0, false);

		TextDemoPanel.drawLineLayout(canvas, buffer, drawY,
				padding.left, 100, lineLayout, paint);
		drawY += (textSize + lineSpacing + 4) * lineLayout.lineCount;

		paint.setTextSize(textsize);
	}

	/**
	 * AT_MOST and EXACTLY both take the spec size; UNSPECIFIED falls back to 500px.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 500;
		if (specMode == MeasureSpec.AT_MOST) {
			// Wrap_content
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// Fill_parent
			result = specSize;
		}
		return result;
	}

	/**
	 * UNSPECIFIED falls back to 80dp converted to pixels; the other modes take the spec size.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, getResources().getDisplayMetrics());
		if (specMode == MeasureSpec.AT_MOST) {
			// Wrap_content
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// Fill_parent
			result = specSize;
		}
		return result;
	}

	public int getBackgroundValue() {
		return background;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Mirrors onDraw's steps: top margin, one textSize, the title lines, one title gap line plus
	 * the title spacing from settings, then per paragraph. Each paragraph adds its lines, extra
	 * space by paragraph mode (mode 0 two lines, mode 1 one, others none) and one more line. With
	 * textSize 40, lineSpacing 10, mode 1 and a 3-line paragraph, that paragraph adds 150 + 50 +
	 * 50 = 250. Any exception returns 960.
	 */
	public int measureContentHeight(int width) {
		int height = ReaderMargins.topMargin;
		try {
			height += textSize;
			String text;

			float textsize = paint.getTextSize();
			// The title is laid out at the enlarged size, as in drawChapterTitle, so the line
			// counts match.
			paint.setTextSize(textsize + 4);

			if (!TextUtils.isEmpty(chapterTitle)) {
				StringBuffer buffer = new StringBuffer(chapterTitle);
				LineLayout lineLayout = layout.layout(buffer, 0, false);
				height += (textSize + lineSpacing + 4)
						* lineLayout.lineCount;
			}
			height += (textSize + lineSpacing + 4);
			height += settings.getTitleSpacing();
			paint.setTextSize(textsize);

			int paraSize = paragraphs.size();
			for (int i = 0; i < paraSize; i++) {
				char[] value = paragraphs.get(i);
				// Paragraphs that are blank after trimming are skipped, here and in onDraw alike.
				text = new String(value).trim();
				if (StringUtil.isEmpty(text))
					continue;
				StringBuffer buffer = new StringBuffer(text);
				LineLayout lineLayout = layout.layout(buffer, 0);
				height += (textSize + lineSpacing)
						* lineLayout.lineCount;
				int paragraphType = settings.getParagraphMode();
				if (paragraphType == 0) {
					height += (textSize + lineSpacing) * 2;
				} else if (paragraphType == 1) {
					height += (textSize + lineSpacing);
				}
				height += (textSize + lineSpacing);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			height = 960;
		}
		return height;
	}

	public boolean hasParagraphs() {
		return paragraphs != null && paragraphs.size() > 0;
	}

	public void initSettings() {
		settings = AppSettings.getInstance();
		paragraphSpacing = AppSettings.getInstance().getParagraphSpacing();
		float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Text size is (setting + 12) sp, rounded to pixels; for example setting 8 at
		// scaledDensity 3.0 gives 60.5, truncated to 60.
		textSize = Float.valueOf((settings.getTextSize() + 12) * density + 0.5f)
				.intValue();
		paint.setTextSize(textSize);
		lineSpacing = settings.getLineSpacing();
		if (settings.getBoldStyle() != null)
			paint.setFakeBoldText(true);
		else
			paint.setFakeBoldText(false);
		paint.setTextSkewX(TextLayoutUtil.getOffset(settings));
		Typeface font = FontFaceHelper.getTypeface(settings.getFontName());
		paint.setTypeface(font);
		// getWidth() is 0 before layout, so onLayout corrects the line width afterwards.
		layout = TypeSetFactory.createWrapping(paint, getWidth() - (padding.left + padding.right), paragraphSpacing, true);
		lineHeight = titleSpacing;
	}

	public void applyColor() {
		setColor(settings.getTextColor());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		float height = getMeasuredHeight() - ReaderMargins.bottomMargin;
		drawY = ReaderMargins.topMargin;
		drawY += textSize;

		// The color is reset from settings on every draw, so a value passed to setColor lasts only
		// until the next redraw.
		setColor(settings.getTextColor());
		if (!TextUtils.isEmpty(chapterTitle)) {
			drawChapterTitle(canvas, chapterTitle, width);
		}

		drawY += (textSize + lineSpacing + 4);
		drawY += settings.getTitleSpacing();
		try {
			int size = paragraphs.size();
			for (int i = 0; i < size; i++) {
				char[] value = paragraphs.get(i);
				String text = new String(value).trim();
				if (StringUtil.isEmpty(text))
					continue;
				StringBuffer buffer = new StringBuffer(text);
				// drawTypesetBase returns the y position after the paragraph. The measured height
				// minus the bottom margin is passed as the lower limit.
				drawY = TextDemoPanel.drawTypesetBase(canvas, buffer, drawY,
						padding.left, height, layout, paint);
				int paragraphType = settings.getParagraphMode();
				if (paragraphType == 0) {
					drawY += (textSize + lineSpacing) * 2;
				} else if (paragraphType == 1) {
					drawY += (textSize + lineSpacing);
				}
				drawY += (textSize + lineSpacing);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Needs layout from initSettings. Gives the typesetter the real width minus horizontal
		// padding.
		layout.setLineWidth(right - left - (padding.left + padding.right));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * Stores the value only and leaves the view's drawn background unchanged, unlike
	 * setBackgroundColor below.
	 */
	public void setBackground(int background) {
		this.background = background;
	}

	@Override
	public void setBackgroundColor(int color) {
		this.background = color;
		super.setBackgroundColor(color);
	}

	public void setChapterTitle(String cTitle) {
		this.chapterTitle = cTitle;
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}

	public void setParagraphData(List<String> paraList) {
		paragraphs.clear();
		for (String str : paraList) {
			paragraphs.add(str.toCharArray());
		}
	}

	public void setH_spacing(int h_spacing) {
	}

	/**
	 * Stores raw pixels without updating the paint. setTextsize below converts dp by density and
	 * updates the paint, e.g. 18 at density 2.0 gives 36.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextsize(int textsize) {
		this.textSize = (int) (textsize * getContext().getResources().getDisplayMetrics().density + 0.5f);
		this.paint.setTextSize(textSize);
	}
}
