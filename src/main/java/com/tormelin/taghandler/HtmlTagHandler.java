package com.tormelin.taghandler;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Html tag handler for clickable text: {@code <clickN>text</clickN>} (N a number) makes the text a
 * link that reports N to the listener. Without a listener the text stays plain.
 */
public class HtmlTagHandler implements Html.TagHandler {
    private static final String TAG_PREFIX = "click";

    /** Receives the number of the clicked tag; implement onTagClick (onClick is the same event). */
    public interface ClickListener {
        default void onTagClick(View widget, int tag) {
            onClick(widget, tag);
        }

        default void onClick(View widget, int tag) {
        }
    }

    private final ClickListener listener;

    public HtmlTagHandler() {
        this(null);
    }

    public HtmlTagHandler(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if (!name.startsWith(TAG_PREFIX) || name.length() == TAG_PREFIX.length()) {
            return;
        }
        final int id;
        try {
            id = Integer.parseInt(name.substring(TAG_PREFIX.length()));
        } catch (NumberFormatException e) {
            return;
        }
        if (opening) {
            output.setSpan(new Start(id), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            return;
        }
        for (Start start : output.getSpans(0, output.length(), Start.class)) {
            if (start.id == id) {
                int from = output.getSpanStart(start);
                output.removeSpan(start);
                if (listener != null && from < output.length()) {
                    output.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            listener.onTagClick(widget, id);
                        }
                    }, from, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /** Marks where an open tag began. */
    private static class Start {
        final int id;

        Start(int id) {
            this.id = id;
        }
    }
}
