/*
 * Maps between text offsets and positions in one page's typeset layout. The flat list lines holds
 * TypeSetItem entries, each with a text range start..end and a span x..x+width. lineStarts[i] is
 * the list index of line i's first entry, and line i runs up to the entry before lineStarts[i +
 * 1], or to the end of the list for line lineCount - 1. The lookups use that range to clamp or
 * scan a position onto an entry's start or edge, and Segment compares plain start/end ranges.
 */
package com.tormelin.bookread.text.textpanel;

import com.tormelin.common.data.PoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineLayout {
	public static class Segment {
		public int start;
		public int end;

		@Override
		public String toString() {
			return "Segment{" +
					"beginIndex=" + start +
					", endIndex=" + end +
					'}';
		}

		/**
		 * True when this range ends with o but starts strictly later: [3,8] against [1,8] gives
		 * true, while [1,8] against itself gives false.
		 */
		public boolean sharesEndWith(Segment o) {
			return start > o.start && end == o.end;
		}

		/**
		 * Contained in o and strictly shorter, so an equal range is not inside: [2,5] is inside
		 * [0,5], which it also shares its end with.
		 */
		public boolean isInside(Segment o) {
			return start >= o.start && end <= o.end && (end - start) < (o.end - o.start);
		}

		public boolean sharesStartWith(Segment o) {
			return start == o.start && end < o.end;
		}

		public int length() {
			return end - start;
		}
	}

	/** Fields **/

	public int[] lineStarts;
	/**
	 * Count of meaningful entries in lineStarts; lookups treat line lineCount - 1 as running to
	 * the end of lines.
	 */
	public int lineCount;

	public List<TypeSetItem> lines;

	/**
	 * Scans entries in order, ignoring those that start before yStartIndex, and returns the start
	 * of the first remaining entry whose x..x+width span holds y. With no hit it falls back to the
	 * first remaining entry's start, and to 0 when none remain.
	 */
	public int findOffsetAtY(int yStartIndex, float y) {
		int size = lines.size();
		TypeSetItem line;
		int firstAvailable = 0;
		TypeSetItem firstLine = null;

		for (int i = 0; i < size; i++) {
			line = lines.get(i);
			int index = line.start;

			if (index < yStartIndex) {
				continue;
			}

			if (index >= yStartIndex && firstLine == null) {
				firstLine = line;
			}

			if ((line.x <= y) && (line.x + line.width >= y)) {
				return index;
			}
		}

		if (firstLine != null) {
			return firstLine.start;
		}

		return firstAvailable;
	}

	/**
	 * Clamps x to the entries of line lineIndex. Left of the first entry gives its start, and
	 * right of the last entry's edge gives the last entry's start; otherwise it is the first entry
	 * whose right edge reaches x. With entries at x 0 and 10, both 10 wide, x = 15 skips the first
	 * (edge 10) and returns the second's start.
	 */
	public int findOffsetAtX(int lineIndex, float x) {
		final TypeSetItem result;
		int lastLine = lines.size();

		int firstLine = lineStarts[lineIndex];
		if (lineIndex < (lineCount - 1)) {
			lastLine = lineStarts[lineIndex + 1];
		}

		// lastLine now indexes the line's last entry, not one past it.
		lastLine--;

		TypeSetItem item;

		item = lines.get(firstLine);

		// Before first line
		if (x < item.x) {
			result = item;
			return result.start;
		}

		item = lines.get(lastLine);

		// After last line
		if (x > (item.x + item.width)) {
			result = item;
			return result.start;
		}

		for (int line = firstLine; line <= lastLine; line++) {
			TypeSetItem current = lines.get(line);

			if (current.x + current.width >= x) {
				return current.start;
			}
		}

		return item.start;
	}

	/**
	 * 缩小范围，
	 */
	public float getYAt(int offset, float y) {
		// Here offset is a line index into lineStarts. y is clamped to that line's entries: before
		// the first entry gives its x; otherwise the result is the right edge x + width of the
		// first entry reaching y, or of the last entry.
		int lastLine = lines.size();

		int firstLine = lineStarts[offset];
		if (offset < (lineCount - 1)) {
			lastLine = lineStarts[offset + 1];
		}

		lastLine--;

		TypeSetItem item = lines.get(firstLine);
		// Before first line
		if (y < item.x) {
			return item.x;
		}

		item = lines.get(lastLine);

		if (y > item.x + item.width) {
			return item.x + item.width;
		}

		for (int line = firstLine; line <= lastLine; line++) {
			TypeSetItem current = lines.get(line);

			if (current.x + current.width >= y) {
				return current.x + current.width;
			}
		}

		return item.x + item.width;
	}

	/**
	 * Linear search for the entry whose half-open range holds offset: offset 7 matches [5,9) but
	 * not [0,7). Gives null when none does.
	 */
	public TypeSetItem findLineAtOffset(int offset) {
		int lastLine = lines.size();
		TypeSetItem item;
		for (int i = 0; i < lastLine; i++) {
			item = lines.get(i);

			if ((offset < item.end) && offset >= item.start) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 缩小范围，
	 */
	public float getXAt(int lineIndex, float x) {
		// Returns the x of the entry on line lineIndex that x falls in. It is clamped to the first
		// entry's x at or before that entry, and to the last entry's x once x reaches that entry's
		// x; otherwise it is the first entry whose right edge is at or beyond x.
		int lastLine = lines.size();
		TypeSetItem item;

		int firstLine = lineStarts[lineIndex];
		if (lineIndex < (lineCount - 1)) {
			lastLine = lineStarts[lineIndex + 1];
		}

		lastLine--;

		item = lines.get(firstLine);

		if (x <= item.x) {
			return item.x;
		}

		item = lines.get(lastLine);
		if (x >= item.x) {
			return item.x;
		}

		for (int line = firstLine; line <= lastLine; line++) {
			TypeSetItem current = lines.get(line);

			if (x <= current.x + current.width) {
				return current.x;
			}
		}

		item = lines.get(firstLine);

		return item.x;
	}

	/**
	 * 获取本页的第一行
	 */
	public TypeSetItem getFirstLine() {
		// Throws IndexOutOfBoundsException when lines is empty, as does getLastLine.
		return lines.get(0);
	}

	/**
	 * 获取本页的最后一行
	 */
	public TypeSetItem getLastLine() {
		int listSize = lines.size() - 1;
		return lines.get(listSize);
	}

	/**
	 * 获取第index行最后一项的开始索引
	 */
	public int getOffsetOfPage(int index) {
		// Yields 0 instead of null when index is past the last line.
		TypeSetItem typeSetItem = getLineOfIndex(index);
		return (typeSetItem == null) ? 0 : typeSetItem.start;
	}

	/**
	 * 获取第index行的最后一项
	 */
	public TypeSetItem getLineOfIndex(int index) {
		// A line's last entry is the one before the next line's first entry. For the final line it
		// is the list's last entry, and an index at or past lineCount gives null.
		int maxIndex = lineCount - 1;
		if (index >= lineCount) {
			return null;
		} else if (index >= maxIndex) {
			return lines.get(lines.size() - 1);
		} else {
			return lines.get(lineStarts[index + 1] - 1);
		}
	}

	// getLineOffset
	public int getLineOffset(int line) {
		int num = lineCount;
		if (num == 0) {
			return 0;
		}
		if (line < 0 || line >= num) {
			return 0;
		}
		return getLine(line).start;
	}

	// getLineTop
	public float getLineTop(int line) {

		// The top is the x of the line's first entry; empty layouts and lines out of range give 0.
		int num = lineCount;
		if (num == 0) {
			return 0;
		}
		if (line < 0 || line >= num) {
			return 0;
		}
		return getLine(line).x;
	}

	/**
	 * Gives the first entry of the line, or null when there are no lines or line is outside
	 * 0..lineCount-1.
	 */
	public TypeSetItem getLine(int line) {
		int num = lineCount;
		if (num == 0) {
			return null;
		}
		if (line < 0 || line >= num) {
			return null;
		}

		return lines.get(lineStarts[line]);
	}

	/**
	 * Walks lines from last to first and returns the first whose opening entry starts at or before
	 * offset. With lines opening at 0, 40 and 85, offset 50 gives 1. Offsets before every line
	 * give 0.
	 */
	public int findLineIndex(int offset) {
		int line;
		for (line = lineCount - 1; line >= 0; line--) {
			if (offset >= lines.get(lineStarts[line]).start) {
				return line;
			}
		}
		return 0;
	}

	/**
	 * Extent from the line's first entry x to its last entry's right edge: x 100 to an entry at
	 * 160 of width 30 gives 90. Out-of-range lines give 0.
	 */
	public float getLineHeight(int line) {
		if (line < 0 || line > lineCount - 1) {
			return 0;
		}

		TypeSetItem lineStart = getLine(line);
		TypeSetItem last = getLineOfIndex(line);
		return last.x + last.width - lineStart.x;
	}

	/**
	 * Deep copy: lineStarts gets its own array, and each entry is a TypeSetItem taken from the
	 * pool and filled by copyFrom, so the two layouts share no list or entry objects.
	 */
	public LineLayout(LineLayout lineLayout) {
		this.lineStarts = (lineLayout.lineStarts == null) ? null : Arrays.copyOf(lineLayout.lineStarts, lineLayout.lineStarts.length);

		if (lineLayout.lines == null) {
			this.lines = null;
		} else {
			this.lines = new ArrayList<>(lineLayout.lines.size());
			for (TypeSetItem item : lineLayout.lines) {
				TypeSetItem newItem = PoolManager.getPool(TypeSetItem.class).obtain();
				newItem.copyFrom(item);
				lines.add(newItem);
			}
		}

		this.lineCount = lineLayout.lineCount;
	}

	/**
	 * Leaves lines and lineStarts null until they are assigned.
	 */
	public LineLayout() {
	}
}
