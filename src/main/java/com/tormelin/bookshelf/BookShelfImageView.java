/*
 * An ImageView that, after drawing its image, can draw the book title in up to three centered
 * white lines. The title comes from setText, or else from the item's name. It is drawn only while
 * setTextShow(true) is in effect.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormelin.bookshelf.BookshelfManager.BookShelfItem;

/** A book cover that can draw the book's title over a plain cover image. */
public class BookShelfImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private boolean textShow;
    private BookShelfItem item;

    public BookShelfImageView(Context context) {
        this(context, null);
    }

    public BookShelfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 13 scaled pixels, so the title follows the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 13);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextShow(boolean show) {
        textShow = show;
        invalidate();
    }

    /**
     * Does not invalidate, so a changed item name is only seen on the next draw.
     */
    public void setCurrentBookShelfItem(BookShelfItem item) {
        this.item = item;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text given through setText takes priority over the item's name.
        String title = !TextUtils.isEmpty(text) ? text : item != null ? item.name : null;
        if (!textShow || TextUtils.isEmpty(title) || getWidth() == 0) {
            return;
        }
        // For example, a width of 160 gives a pad of 20, lines at most 120 wide, and the first
        // baseline at a quarter of the height.
        int pad = getWidth() / 8;
        float width = getWidth() - pad * 2;
        float lineHeight = paint.getFontSpacing();
        float y = getHeight() / 4f;
        String rest = title;
        for (int line = 0; line < 3 && rest.length() > 0; line++) {
            int n = paint.breakText(rest, true, width, null);
            // On the third line, leftover text is ellipsized to the line width instead of being
            // cut.
            if (line == 2 && n < rest.length()) {
                canvas.drawText(TextUtils.ellipsize(rest, new android.text.TextPaint(paint), width,
                        TextUtils.TruncateAt.END).toString(), getWidth() / 2f, y, paint);
                break;
            }
            // At least one character is consumed per line, so a glyph wider than the line still
            // moves the loop forward.
            canvas.drawText(rest, 0, Math.max(n, 1), getWidth() / 2f, y, paint);
            rest = rest.substring(Math.max(n, 1));
            y += lineHeight;
        }
    }
}
