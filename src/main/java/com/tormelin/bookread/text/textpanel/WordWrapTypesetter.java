/*
 * Wraps one paragraph buffer into lines of positioned TypeSetItem segments and returns them as a
 * LineLayout with the start index of each line. wrapLine steps through the text with lineIterator
 * and places each segment at a running x. On overflow it either squeezes the segment into the
 * current line through appendIfFits, or backtracks to a break that the word ranges and punctuation
 * rules allow, justifies the finished line and moves the tail down. When rowLimit lines are
 * reached, truncateWithEllipsis ends the last line. Segments and word ranges come from PoolManager
 * pools and are released when dropped.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.R;
import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.common.data.PoolManager;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.setting.TextLayoutUtil;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class WordWrapTypesetter extends TypesetBase {

    /**
     * When true, the results of justifying and squeezing are checked against the right edge, and
     * mismatches are logged.
     */
    public static boolean DEBUG = false;


    /**
     * The iterators are stored crosswise: wordIterator goes to characterIterator, which wrapLine
     * uses to collect word ranges, and charIterator goes to lineIterator, which steps one segment
     * at a time.
     */
    public WordWrapTypesetter(Paint textPaint, int layoutWidth, int lineGapPx, boolean autoSpacing, BreakIterator wordIterator, BreakIterator charIterator) {
        super(textPaint, layoutWidth, lineGapPx, autoSpacing);
        this.characterIterator = wordIterator;
        this.lineIterator = charIterator;
    }

    /**
     * 两端对齐时的行内字符间距调整——Adjustment of Character spacing within a line.
     */
    private void justifyLine(StringBuffer buffer, List<TypeSetItem> segments, int start, int end) {
        // force is passed as false, so this justification runs only when lineGap is 12.
        justifySpaces(buffer, segments, start, end, false);
    }

    /**
     * 两端对齐时的调整——Adjustment Space Width within a line.
     *
     * @param segments 行内的所有字符
     * @param start    待调整的字符范围
     * @param end      待调整的字符范围
     * @param force    忽略行间距条件强制调整
     */
    private void justifySpaces(StringBuffer buffer, List<TypeSetItem> segments, int start, int end, boolean force) {
        if (lineGap != 12 && !force) {
            return;
        }

        // Stops before the list is read with a negative index.
        if (start < 0 || end < 0) {
            return;
        }

        TypeSetItem lastSegment = segments.get(end);
        TypeSetItem firstSegment = segments.get(start);
        if (null == lastSegment) {
            return;
        }

        if (null == firstSegment) {
            return;
        }

        // end is inclusive, so this counts the gaps between items, not the items: the range [3, 7]
        // holds five items and four gaps.
        final int lineSegmentsCount = end - start;//行内待对齐字符数——advance width count;

        //所有非空白字符的宽度值——the sum of Non-space segment width
        float prevWidth = 0f;

        int spaceCount = 0;
        for (int i = start; i <= end; i++) {
            TypeSetItem segment = segments.get(i);
            if (isSpaceSegment(buffer, segment)) {
                spaceCount++;
            } else {
                prevWidth += segment.width;
            }
        }

        //行内最小空闲空间——The minimum padding space against of the text layout width
        final float spaceSize = lineWidth - ReaderMargins.rightMargin - firstSegment.x - prevWidth;

        // not found space
        if (spaceCount == 0 && !autoSpacing) {// 均匀排布字符和均匀排布空白字符模式--Auto Justify Char space is enable;
            // With no spaces and no autoSpacing there is nothing to stretch, and spaceSize /
            // spaceCount below would divide by zero.
            return;
        }
        float savedWidth;
        float screenX = firstSegment.x;
        float screenStepX = 0;
        if (autoSpacing) {
            // The slack is shared equally by every gap and every space: 5 items with 1 space and
            // 40 px spare give 40 / (4 + 1) = 8. The space becomes 8 wide and each of the four
            // gaps is 8, so the last item ends exactly at the right edge.
            savedWidth = spaceSize / (lineSegmentsCount + spaceCount);
            screenStepX = savedWidth;
        } else {
            // The gaps stay zero here and the spaces take all the slack; for example, 40 px over 2
            // spaces makes each space 20 wide.
            savedWidth = spaceSize / spaceCount;
        }

        for (int i = start; i <= end; i++) {
            TypeSetItem segment = segments.get(i);
            if (isSpaceSegment(buffer, segment)) {
                // adjust space width;
                segment.width = savedWidth;
            }
        }

        //根据上一个实体宽度和间隔依次计算后续实体的坐标位置
        for (int i = start; i <= end; i++) {
            TypeSetItem segment = segments.get(i);

            // adjust all left space and update positions (x = prev.x + prev.width)
            segment.x = screenX;
            // Positions are rebuilt left to right from the first item's x, so each item starts
            // after the previous item's width plus the uniform gap.
            screenX += segment.width + screenStepX;
        }

        //调整后的可用空间值，应该等于0或一个较小的值——After adjustment ,the spaceSizeAfter should 0 or a (not)more little value
        if (DEBUG) {
            // The line should now end at lineWidth minus the right margin; float error below 0.01
            // is tolerated.
            float spaceSizeAfter = lineWidth - ReaderMargins.rightMargin - (lastSegment.x + lastSegment.width);
            if (Math.abs(spaceSizeAfter) > 0.01) {
                LogUtil.d("行空间调整异常：" + spaceSizeAfter + "=" + spaceSize + "=" + spaceCount + "=" + buffer.substring(firstSegment.start, lastSegment.end));
            }
        }
    }

    /**
     * Decides whether last can be squeezed onto the current line by shrinking that line's spaces
     * and, with autoSpacing, its gaps. On success it appends last and force-justifies the line so
     * it ends at the right edge. additionWidth is how far last would overflow.
     */
    private boolean appendIfFits(StringBuffer buffer, List<TypeSetItem> segments, List<Integer> lineBreakPoints, TypeSetItem last, float additionWidth, float spaceWidth) {
        // The last break point is the first index of the line being filled.
        int startOffset = lineBreakPoints.get(lineBreakPoints.size() - 1);
        int segmentSize = segments.size();
        float prevWidth = 0f;
        int spaceCount = 0;
        TypeSetItem prev = null;
        for (int i = startOffset; i < segmentSize; i++) {
            TypeSetItem segment = segments.get(i);
            if (autoSpacing && i > startOffset) {
                prev = segments.get(i - 1);
                // The gap between neighbours counts as room that can shrink only when autoSpacing
                // adds gaps.
                prevWidth += (segment.x - (prev.x + prev.width));
            }

            if (isSpaceSegment(buffer, segment)) {
                spaceCount++;
                prevWidth += segment.width;
            }
        }

        // If the line has spaces, only half the room may be taken; otherwise all of it may. With
        // 30 px of spaces, an overflow of 12 fits (15 > 12) and an overflow of 16 does not.
        if ((spaceCount > 0 ? (prevWidth * 0.5f) : prevWidth) > additionWidth) {
            // fits
            prev = segments.get(segmentSize - 1);
            // last is placed one gap after the current final item, and then the whole line is
            // respaced.
            last.x = prev.x + prev.width + spaceWidth;
            segments.add(last);
            // After the add, end = segmentSize is last's index, so the inclusive range includes
            // it; force skips the lineGap check.
            justifySpaces(buffer, segments, startOffset, segmentSize, true);

            if (DEBUG && Float.compare(last.x + last.width, lineWidth - ReaderMargins.rightMargin) != 0) {
                LogUtil.d("挤进当前行的字符排版:" + buffer.substring(last.start) + last + (last.x + last.width - (lineWidth - ReaderMargins.rightMargin)));
            }

            return true;
        } else {
            if (DEBUG && Float.compare(last.x + last.width, lineWidth - ReaderMargins.rightMargin) != 0) {
                LogUtil.d("挤进当前行的字符排版失败:" + buffer.substring(last.start) + ",blank count:" + spaceCount + ",availableWidth:" + prevWidth + ",additionWidth:" + additionWidth);
            }

            return false;
        }
    }

    /**
     * Returns the first word range that strictly contains the segment. A segment that fills its
     * whole range, such as a one-char word, gets null and is judged by the punctuation rules
     * instead.
     */
    private LineLayout.Segment findMatchingRange(TypeSetItem segment, List<LineLayout.Segment> ranges) {
        if (ranges == null) {
            return null;
        }

        for (LineLayout.Segment range : ranges) {
            if (segment.isInRange(range.start, range.end)) {
                return range;
            }
        }
        return null;
    }

    // 判断当前字符之前是否可以断行
    private boolean isBreakable(StringBuffer buffer, TypeSetItem segment, List<LineLayout.Segment> ranges) {
        // Only one-char segments are judged; longer ones return false. Closing punctuation, and a
        // quote char that closes a pair, return true.
        char c = segment.length() == 1 ? buffer.charAt(segment.start) : 0;
        if (c == 0) {
            return false;
        }

        if (isClosingPunctuation(c)) {
            return true;
        }

        // 检查是否是成对出现的特殊字符
        if (!isSpecialChar(c) || ranges == null) {
            return false;
        }

        //特殊字符计数
        int specialCharCount = 0;
        // 统计当前位置之前出现的同一特殊字符
        for (LineLayout.Segment range : ranges) {
            // Counts earlier one-char ranges that hold the same quote char. An odd count means
            // this one closes a pair; for example, the second quote around a quoted word sees one
            // before it.
            if (range.start < segment.start && range.length() == 1 && buffer.charAt(range.start) == c) {
                specialCharCount++;
            }
        }

        //奇数个表示当前字符是成对字符中的结束字符
        return specialCharCount % 2 == 1;
    }

    private boolean isSpecialChar(char c) {
        for (char specialChar : QUOTE_CHARS) {
            if (c == specialChar) {
                return true;
            }
        }
        return false;
    }

    // 处理达到行数上限时末尾的省略号逻辑
    private void truncateWithEllipsis(StringBuffer buffer, List<TypeSetItem> segments, float spaceWidth) {
        // Puts an ellipsis at the end of the last kept line. Either an existing item is turned
        // into the ellipsis and everything after it is dropped, or a new pooled item is appended
        // after the last one.
        float ellipsisWidth = measureChar('…');

        int segmentSize = segments.size();
        int lastIndex = segmentSize - 1;
        TypeSetItem lastSegment = segments.get(lastIndex);

        //支持截断功能 looking for the suitably ellipsis offset index
        int suitableEllipsisOffset = -1;
        // Only when the ellipsis would overflow, scans back for the last item whose x leaves room.
        // With right edge 960, ellipsis 30 and no gap, an item at x 940 gives 20 and is passed
        // over; one at x 920 gives 40 and is chosen.
        if ((lastSegment.x + lastSegment.width + ellipsisWidth) > (lineWidth - ReaderMargins.rightMargin)) {
            for (int j = lastIndex; j >= 0; j--) {
                TypeSetItem segment = segments.get(j);
                float availableWidth = (lineWidth - ReaderMargins.rightMargin) - segment.x + spaceWidth;
                if (availableWidth >= ellipsisWidth) {
                    suitableEllipsisOffset = j;
                    break;
                }
            }
        }

        if (suitableEllipsisOffset != -1) {
            // The chosen item becomes the ellipsis, so the space skip starts just before it.
            lastIndex = suitableEllipsisOffset - 1;
        }
        //省略符所在的目标索引
        int targetEllipsisIndex = suitableEllipsisOffset;

        //向前跳过空白字符，省略符放在最后一个非空字符之后
        while (lastIndex >= 0 && isSpaceSegment(buffer, segments.get(lastIndex))) {
            // Walks back over trailing spaces so the ellipsis lands on the first of them, right
            // after the last visible char. With no overflow and no trailing spaces the index stays
            // -1, and a new item is appended instead.
            targetEllipsisIndex = lastIndex;
            lastIndex--;
        }

        if (targetEllipsisIndex > -1) {
            TypeSetItem segment = segments.get(targetEllipsisIndex);
            segment.flag = FLAG_ELLIPSIS;//转换为省略标识（truncate with ellipsis）
            // Moves back by one gap so the ellipsis touches the item before it; start and end of
            // -1 mark it as having no text range.
            segment.x -= spaceWidth;

            segment.width = ellipsisWidth;
            segment.start = -1;
            segment.end = -1;

            //清除尾部的无用实体内容
            if (++targetEllipsisIndex < segmentSize) {
                List<TypeSetItem> deadSegments = segments.subList(targetEllipsisIndex, segmentSize);
                PoolManager.getPool(TypeSetItem.class).releaseAll(deadSegments);
                deadSegments.clear();
            }
        } else {
            //在行尾追加一个省略符
            TypeSetItem ellipsis = PoolManager.getPool(TypeSetItem.class).obtain();
            ellipsis.flag = FLAG_ELLIPSIS;
            ellipsis.x = lastSegment.x + lastSegment.width;
            ellipsis.width = ellipsisWidth;
            ellipsis.start = -1;
            ellipsis.end = -1;

            segments.add(ellipsis);
        }
    }


    /**
     * @param first  待判定的字符实体
     * @param ranges 单词范围，用于判断字符是否位于单词内部
     * @return true: 当前字符之后可以断行; false: 不可以断行；
     */
    private boolean canBreakBefore(StringBuffer buffer, TypeSetItem first, List<LineLayout.Segment> ranges) {
        // Tells whether the line may end after first: inside a word only when first is the word's
        // last part, otherwise unless isBreakForbidden says no.
        LineLayout.Segment range = findMatchingRange(first, ranges);
        if (range != null) {
            return first.isSuffixOfRange(range.start, range.end);
        }

        return !isBreakForbidden(buffer, first, ranges);
    }

    private boolean canBreakAfter(StringBuffer buffer, TypeSetItem next, List<LineLayout.Segment> ranges) {
        // Tells whether next may start a new line: inside a word only at the word's first part,
        // otherwise unless next is closing punctuation or a closing quote.
        LineLayout.Segment range = findMatchingRange(next, ranges);
        if (range != null) {
            return next.isPrefixOfRange(range.start, range.end);
        }

        return !isBreakable(buffer, next, ranges);
    }


    /**
     * @param buffer  文本内容
     * @param segment 待判定的字符实体
     * @param ranges  单词范围
     * @return true: 当前字符之后不可以断行; false: 不禁止断行；
     */
    protected final boolean isBreakForbidden(StringBuffer buffer, TypeSetItem segment, List<LineLayout.Segment> ranges) {
        //判定待断行字符
        char c = (segment != null && segment.length() == 1) ? buffer.charAt(segment.start) : (char) 0;
        // Returns true, meaning the line may not end after this segment, for a space, opening
        // punctuation or an opening quote. So a line can end before a space but not after it, and
        // spaces at the head of the new line are dropped later.
        if (c == 0) {
            return false;
        }

        //空格字符--返回真表示禁止断行
        final boolean current = isSpaceSegment(buffer, segment);
        if (current) {
            return true;
        }

        boolean left = isOpeningPunctuation(c);
        if (left) {
            return true;
        }

        // 判断是否为成对出现的特殊字符
        if (!isSpecialChar(c) || ranges == null) {
            return false;
        }

        //特殊字符计数
        int specialCharCount = 0;
        for (LineLayout.Segment range : ranges) {
            // This is the same count as in isBreakable, but here an even count marks an opening
            // quote, which must not end a line.
            if (range.start < segment.start && range.length() == 1 && buffer.charAt(range.start) == c) {
                specialCharCount++;
            }
        }

        // 偶数个表示当前字符是成对字符中的开始字符
        return specialCharCount % 2 == 0;
    }

    public boolean canBreakAt(StringBuffer buffer, TypeSetItem first, List<LineLayout.Segment> ranges) {
        // Tells whether segment may still join the line before it: a word's last part, or one-char
        // closing punctuation or a closing quote. wrapLine checks this before trying appendIfFits.
        LineLayout.Segment range = findMatchingRange(first, ranges);
        if (range != null) {
            return first.isSuffixOfRange(range.start, range.end);
        }

        return isBreakable(buffer, first, ranges);
    }

    /**
     * Lays out buffer into lines and returns all placed segments together with the index where
     * each line starts; an empty result has zero lines.
     */
    @Override
    public LineLayout wrapLine(StringBuffer buffer, int startX, boolean indent, int headIndent) {
        final int textSize = buffer.length();
        List<LineLayout.Segment> ranges = null;

        // Word ranges are gathered only when the align mode is not 1. With null ranges,
        // findMatchingRange returns null and the quote-pairing tests return false.
        boolean collectRanges = TextLayoutUtil.getAlignMode() != 1;
        if (collectRanges) {
            ranges = new ArrayList<>(textSize);
            characterIterator.setText(buffer.toString());
            int start = characterIterator.first();
            int end;
            while ((end = characterIterator.next()) != BreakIterator.DONE) {
                // Each range is a pooled Segment, and all of them are released together after the
                // loop.
                LineLayout.Segment range = PoolManager.getPool(LineLayout.Segment.class).obtain();
                range.start = start;
                range.end = end;
                ranges.add(range);
                start = end;
            }

            // Clears the iterator's text so it does not keep this buffer between calls.
            characterIterator.setText("");
        }

        lineIterator.setText(buffer.toString());
        // The uniform gap added after each segment: spaceWidth with autoSpacing, otherwise none.
        float savedWidth = autoSpacing ? spaceWidth : 0;

        //左侧偏移
        float screenX = ReaderMargins.leftMargin;
        //处理段落首行的缩进起点坐标——calculate the offset position of indent space
        int currentIndent = indent ? getIndentSetting() : 0;
        // 正在处理行开始时有段落缩进的情况——Is drawing indent space chars within the current line.
        boolean isFirstLine = currentIndent != 0;
        if (isFirstLine) {
            // The indent is counted in typeset_char widths plus gaps: a char of 40, a gap of 2 and
            // an indent of 2 put the first segment at leftMargin + 84.
            screenX = ReaderMargins.leftMargin + (measureString(ResourceUtil.getString(R.string.typeset_char)) + savedWidth) * currentIndent;
        }
        // headIndent only shifts the first line, since later lines restart at leftMargin.
        screenX += headIndent;

        //每行的实体索引
        List<Integer> lineBreakPoints = new ArrayList<>(textSize);
        //所有已排好的text实体
        List<TypeSetItem> segments = new ArrayList<>(textSize);
        //每行开始实体索引
        lineBreakPoints.add(0);

        //当前行是否被断开
        boolean lineDown = false;
        // Each step of lineIterator gives one segment; lineBreakPoints already holds 0 for the
        // first line.
        int start = lineIterator.first();
        int end;

        //进一步处理每一行buffer中的文字块，每一行依次向后移动排列~
        while ((end = lineIterator.next()) != BreakIterator.DONE && start < end) {
            final boolean blank = isBlankRange(buffer, start, end);

            // 跳过段落缩进后的空白字符
            if (isFirstLine) {
                // Blank runs right after a paragraph indent are skipped, so the text starts at the
                // indent.
                if (blank) {
                    start = end;
                    continue;
                }

                isFirstLine = false;
            }

            if (lineDown) {
                // After a break, the next segment starts at the left margin.
                screenX = ReaderMargins.leftMargin;
            }

            char c = buffer.charAt(start);
            // 断行后的空格、制表符和回车符忽略
            if (isSpaceAt(buffer, start, end) && lineDown || c == '\t' || c == '\r') {
                // Spaces directly after a break are dropped; tabs and carriage returns are dropped
                // anywhere.
                start = end;
                continue;
            }

            if (c == '\n') {
                start = end;
                // A newline makes no segment; it only forces the next segment onto a new line.
                lineDown = true;
                continue;
            }

            if (c == '\u001e') {
                int charEnd = end;
                int nextEnd;
                while (BreakIterator.DONE != (nextEnd = lineIterator.next()) && (nextEnd == textSize || buffer.charAt(nextEnd) != '\u001e')) {
                    charEnd = nextEnd;
                }

                inlineObject:
                {
                    // 含有特殊inline对象
                    if (charEnd > end) {
                        // 添加独占一行的特殊对象
                        TypeSetItem imageSegment = PoolManager.getPool(TypeSetItem.class).obtain();
                        imageSegment.start = end;
                        imageSegment.end = charEnd;
                        imageSegment.x = ReaderMargins.leftMargin;
                        imageSegment.flag = FLAG_SPECIAL;
                        imageSegment.width = lineWidth - ReaderMargins.rightMargin - ReaderMargins.leftMargin;

                        if (segments.size() > 0 && !lineDown) {
                            lineBreakPoints.add(segments.size());
                        }
                        segments.add(imageSegment);

                        // 达到行数上限时，当前字符按普通字符继续处理
                        if (rowLimit != -1 && lineBreakPoints.size() >= rowLimit) {
                            break inlineObject;
                        }
                        // Marks the line as full, so the following text starts on a new line.
                        lineDown = true;
                    }
                    if (BreakIterator.DONE != nextEnd) {// has been stop track at the closing char
                        // Resumes after the closing marker, so neither marker is laid out.
                        start = lineIterator.next();
                        continue;
                    }
                }
            }

            // Pooled items may carry old values, so flag, range and width are set here, and x is
            // set once the item is placed.
            TypeSetItem segment = PoolManager.getPool(TypeSetItem.class).obtain();
            segment.flag = 0;
            segment.start = start;
            segment.end = end;
            float segmentWidth = measureRange(buffer, start, end);
            segment.width = segmentWidth;

            //断行后的第一个实体，先尝试挤进上一行
            if (lineDown && !segments.isEmpty() && canBreakAt(buffer, segment, ranges)) {
                // A first segment after a break that may end a line is first tried on the previous
                // line. For example, a last item ending at 950, no gap, a width of 20 and a right
                // edge of 960 give an overflow of 10.
                TypeSetItem lastTextSegment = segments.get(segments.size() - 1);
                float additionWidth = lastTextSegment.x + lastTextSegment.width + savedWidth + segmentWidth - (lineWidth - ReaderMargins.rightMargin);
                // start advances before the attempt, so both outcomes move on to the next segment.
                start = end;
                if (appendIfFits(buffer, segments, lineBreakPoints, segment, additionWidth, savedWidth)) {
                    continue;
                }
            } else {
                start = end;
            }

            // Room left after placing this segment at screenX; a negative value means it overflows
            // the line.
            float availableWidth = (lineWidth - ReaderMargins.rightMargin) - screenX - segmentWidth;
            // 单行无法放下当前元素时 there is not enough room for the element
            if (availableWidth < 0) {
                // 当前字符可以断行
                boolean canBreak = canBreakAt(buffer, segment, ranges);

                // 尝试勉强塞进当前行
                boolean appended = canBreak && appendIfFits(buffer, segments, lineBreakPoints, segment, -availableWidth, savedWidth);
                // The segment was squeezed in, so the line is full and the next segment must wrap;
                // at the row limit the text is cut here with an ellipsis.
                if (appended) {
                    // 填充满了当前行，下一个元素需要折行
                    lineDown = true;
                    if (rowLimit != -1 && lineBreakPoints.size() >= rowLimit) {
                        truncateWithEllipsis(buffer, segments, savedWidth);
                        break;
                    }
                    continue;
                }

                int startOffset = lineBreakPoints.get(lineBreakPoints.size() - 1);
                int segmentSize = segments.size();

                // 从尾部向前回溯，寻找可断行的位置
                int suitable;
                // Searches back for a split between prev and atItem. When the overflowing segment
                // may not start a line, the search starts one position earlier, so at least the
                // last placed item moves down with it. If no split fits, the search stops at
                // startOffset.
                for (suitable = canBreak ? segmentSize - 1 : segmentSize; suitable > startOffset; suitable--) {
                    final TypeSetItem prev = segments.get(suitable - 1);
                    final TypeSetItem atItem = suitable < segmentSize ? segments.get(suitable) : null;

                    if (canBreakBefore(buffer, prev, ranges) && (null == atItem || canBreakAfter(buffer, atItem, ranges))) {
                        //[suitable, segmentSize) is the segment items list at the new line.
                        break;
                    }
                }

                // 需要移到下一行重新布局的实体
                List<TypeSetItem> relayout = new ArrayList<>();
                // Items from suitable onward are copied to relayout, removed from segments through
                // the subList, and the remaining line is justified. If no split was found, the
                // whole line stays and only the new segment moves.
                if (suitable > -1 && suitable > startOffset && suitable < segmentSize) {
                    if (DEBUG) {
                        LogUtil.d("不适合在行尾，切换到下一行的文字：" + buffer.substring(segments.get(suitable).start, segments.get(segments.size() - 1).end));
                    }

                    List<TypeSetItem> moveText = segments.subList(suitable, segmentSize);
                    relayout.addAll(moveText);//拷贝将要重新布局的Item对象
                    moveText.clear();

                    justifyLine(buffer, segments, startOffset, suitable - 1);
                } else {
                    // 当前串已保存为最后一行了
                    justifyLine(buffer, segments, startOffset, segmentSize - 1);
                }

                relayout.add(segment);
                // At the row limit, the moved items are released and the kept line ends with an
                // ellipsis.
                if (rowLimit != -1 && lineBreakPoints.size() >= rowLimit) {
                    PoolManager.getPool(TypeSetItem.class).releaseAll(relayout);

                    truncateWithEllipsis(buffer, segments, savedWidth);

                    break;
                }

                // 有效字符的索引值，用来去除行首的空格字符；
                int resetOffset = relayout.size();
                for (int j = 0; j < resetOffset; j++) {
                    final TypeSetItem item = relayout.get(j);
                    if (!isSpaceSegment(buffer, item)) {
                        resetOffset = j;
                        break;
                    }
                }

                if (resetOffset > 0 && DEBUG) {
                    LogUtil.d("行首空白符去除：" + buffer.substring(relayout.get(0).start));//clear the space segment on new line
                }

                //force rewrap that the relayout segment
                if (resetOffset < relayout.size()) {
                    //new line
                    lineBreakPoints.add(segments.size());
                    // The moved items open a new line at the left margin and are placed in order
                    // with the usual gap; the leading spaces before them go back to the pool.
                    screenX = ReaderMargins.leftMargin;//relayout the segment items

                    for (int index = resetOffset; index < relayout.size(); index++) {
                        TypeSetItem item = relayout.get(index);
                        item.x = screenX;
                        screenX += item.width + savedWidth;

                        segments.add(item);
                    }

                    for (int j = 0; j < resetOffset; j++) {
                        TypeSetItem item = relayout.get(j);
                        PoolManager.getPool(TypeSetItem.class).release(item);
                    }
                    // The new line is already open, so the next segment continues it; if only
                    // spaces moved, lineDown stays true and the next segment opens the line.
                    lineDown = false;
                } else {
                    // 没有需要重新布局到新一行的非空白实体
                    lineDown = true;
                }
                continue;
            }

            if (lineDown) {
                // 开始新的一行
                lineBreakPoints.add(segments.size());
                lineDown = false;
            }

            segment.x = screenX;
            segments.add(segment);
            // screenX moves past the segment plus the gap, ready for the next segment.
            screenX += segmentWidth + savedWidth;
        }

        if (null != ranges) {
            // The ranges are needed only while wrapping, and they go back to the pool here.
            PoolManager.getPool(LineLayout.Segment.class).releaseAll(ranges);// ranges 回收
        }

        // 清空尾部空白字符
        {
            int segmentsCount = segments.size();
            if (segmentsCount > 0 && lineBreakPoints.size() > 0) {
                // 段落中最后一行的起点
                final int lastStartOffset = lineBreakPoints.get(lineBreakPoints.size() - 1);
                int offsetAt = -1;
                // Trailing spaces of the last line are released. The loop stops above the line's
                // first index, so that item is never removed: for a line starting at 10 with items
                // 10 to 14, where 13 and 14 are spaces, offsetAt ends at 13.
                for (int i = segmentsCount - 1; i > lastStartOffset; i--) {
                    final TypeSetItem item = segments.get(i);
                    if (!isSpaceSegment(buffer, item)) {
                        break;
                    }

                    offsetAt = i;
                }

                if (offsetAt != -1 && offsetAt < segmentsCount) {
                    List<TypeSetItem> trailers = segments.subList(offsetAt, segmentsCount);
                    PoolManager.getPool(TypeSetItem.class).releaseAll(trailers);// trailers 回收
                    trailers.clear();
                }
            }
        }

        LineLayout layout = new LineLayout();
        layout.lines = segments;
        if (segments.size() == 0) {
            // With no segments the initial 0 is dropped, so lineCount is 0 rather than one empty
            // line.
            lineBreakPoints.clear();
        }

        int lineCount = lineBreakPoints.size();
        int[] startOffset = new int[lineCount];
        for (int i = 0; i < lineCount; i++) {
            startOffset[i] = lineBreakPoints.get(i);
        }
        layout.lineStarts = startOffset;
        layout.lineCount = lineCount;
        return layout;
    }
}
