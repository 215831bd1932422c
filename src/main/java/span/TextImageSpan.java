package span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An image standing in for a piece of text (such as a smiley code) in a text. */
public class TextImageSpan extends ImageSpan {
    /**
     * @param source    the text the image stands for
     * @param alignment ImageSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE (1)
     */
    public TextImageSpan(Drawable drawable, String source, int alignment) {
        super(drawable, source, alignment);
    }
}
