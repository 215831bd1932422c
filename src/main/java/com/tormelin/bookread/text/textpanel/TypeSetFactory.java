/*
 * Builds a WordWrapTypesetter whose word and character break iterators come from the layout locale
 * in TextLayoutUtil. create and createWrapping are shortcuts that fill in defaults before calling
 * createWithIterators.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.setting.TextLayoutUtil;

import java.text.BreakIterator;
import java.util.Locale;

public class TypeSetFactory {

    public static TypesetBase create(Paint paint, int layoutWidth, int lineGapPx) {
        //标准单词排版——normal word wrapping mode
        return createWrapping(paint, layoutWidth, lineGapPx, true);
    }

    public static TypesetBase createWrapping(Paint paint, int layoutWidth, int lineGapPx, boolean autoSpacing) {
        //根据排版语言类型及语言类型对应的断行语法规则。
        Locale locale = TextLayoutUtil.getLocale();
        BreakIterator characterInstance = BreakIterator.getCharacterInstance(locale);
        BreakIterator lineInstance = BreakIterator.getWordInstance(locale);
        // The word iterator is passed as lineInstance, and the constructor stores it in
        // characterIterator, which is used for word ranges. The character iterator ends up in
        // lineIterator, which steps through segments.
        return createWithIterators(paint, layoutWidth, lineGapPx, autoSpacing, lineInstance, characterInstance);
    }

    public static TypesetBase createWithIterators(Paint paint, int layoutWidth, int lineGapPx, boolean autoSpacing, BreakIterator lineInstance, BreakIterator characterInstance) {
        TypesetBase wordWrapTypesetter = new WordWrapTypesetter(paint, layoutWidth, lineGapPx, autoSpacing, lineInstance, characterInstance);

        // After the constructor has received autoSpacing, setAutoSpacing is called with the
        // align-mode test, so the result depends on whether the mode is 1.
        boolean justifyAlignMode = TextLayoutUtil.getAlignMode() == 1;
        wordWrapTypesetter.setAutoSpacing(justifyAlignMode);
        return wordWrapTypesetter;
    }
}
