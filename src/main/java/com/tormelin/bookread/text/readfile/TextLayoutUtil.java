/*
 * Places the characters of a buffer column by column, starting at a recorded line break. It uses
 * yLocations for each character's position along a column and moves x one column further at every
 * column break. The placed points are written as coordinate pairs into pointOfLine.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TypesetBase;

public class TextLayoutUtil {

	public static float layoutLine(float linebreakLeft, float linestartLeft, float rightMost,
			StringBuffer lineBuf, float[] yLocations, int[] lineBreaks,
			float lineSpacing, float indent, float[] pointOfLine, int[] pageLine) {

		float x = linestartLeft;

		// pageLine[0] selects the break to start from and pageLine[1] is the running line number.
		// A negative break, such as an unfilled -1 slot, leaves x at linestartLeft.
		int j = lineBreaks[pageLine[0]];

		if (j < 0) {
			return x;
		}

		int k = 0;

		int intLoc;

		int currentLine = pageLine[1];

		x += lineSpacing;

		for (int i = j; i < lineBuf.length(); i++) {

			intLoc = (int) yLocations[i];

			if (intLoc == TypesetBase.SKIP_MARK) {

				continue;
			}

			lineBuf.charAt(i);

			// a position that does not move right starts a new line
			if ((i != j) && (yLocations[i] < yLocations[i - 1] + 0.001f)
					&& (intLoc != TypesetBase.INLINE_MARK)) {

				x = x + lineSpacing + indent;

				// Example with lineSpacing 10, indent 2, start 0 and rightMost 30: the columns
				// fall at 10, then 22, and the next would be 34, so the method returns 34 and
				// stores one more than the starting line number in pageLine[1].
				if (x >= rightMost) {
					pageLine[1] = currentLine;
					return x;
				}
				currentLine++;
			}

			// pointOfLine needs two slots for each character that is not skipped; pageLine[1]
			// changes only on the early return.
			pointOfLine[k] = yLocations[i] + linebreakLeft;
			pointOfLine[k + 1] = x;

			k = k + 2;

		}

		return x;
	}
}
