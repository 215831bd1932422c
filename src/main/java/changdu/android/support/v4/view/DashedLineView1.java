package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/** The grey dashed line of items that can no longer be used. */
public class DashedLineView1 extends DashedLineView {

    public DashedLineView1(Context context) {
        super(context);
    }

    public DashedLineView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLineColor() {
        return 0xffcccccc;
    }
}
