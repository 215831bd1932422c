package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Paint;

import com.tormelin.bookread.text.readfile.BookPage;
import com.tormelin.bookread.text.readfile.ChapterTextReader;
import com.tormelin.setting.AppSettings;

/**
 * Fills the page of a chapter that is not bought (or only hinted) with the paragraphs the
 * reader still has for it, usually the lock notice and the pay panel.
 */
public class PlaceholderRenderer {

    public static void render(Context context, PageLayout layout, ChapterTextReader reader, TypesetBase typeset,
                              Paint paint, float beginY) {
        float y = beginY;
        while (y < layout.getPageHeight()) {
            BookPage page = BookPage.createPageSafely(reader, typeset, AppSettings.getInstance(), reader.readText(),
                    null, 0, -1, context);
            if (page == null) {
                break;
            }
            y = layout.layoutLine(page, y, paint, false);
            layout.addLine(page);
        }
    }
}
