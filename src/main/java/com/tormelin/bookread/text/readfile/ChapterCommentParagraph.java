package com.tormelin.bookread.text.readfile;

public class ChapterCommentParagraph {
}
