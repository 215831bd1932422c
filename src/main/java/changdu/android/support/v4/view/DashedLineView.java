/*
 * Draws one dashed horizontal line at half the view's height between its left and right padding,
 * using a 1 dp stroke and a colour subclasses pick through getLineColor.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal dashed line across the view's width, centred vertically. */
public class DashedLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedLineView(Context context) {
        this(context, null);
    }

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        // 4 dp dashes with 3 dp gaps: at density 2 that is 8 px on and 6 px off.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
        paint.setColor(getLineColor());
    }

    /**
     * Runs inside the constructor, so an override cannot rely on its own class's fields.
     */
    protected int getLineColor() {
        return 0xffff8a65;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
    }
}
