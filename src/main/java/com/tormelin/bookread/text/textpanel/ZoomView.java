/*
 * Magnifier view that draws a content bitmap clipped to a rounded rectangle, then draws a
 * translucent frame drawable over it. setZoomBitmapDrawable must come before setMagnifierDown,
 * which reads the frame's intrinsic size. Each of these calls adds another rounded rectangle to
 * the same clipPath, which is never reset. magnifierDown chooses a content offset of 5 dp or 16 dp
 * from the top.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.changdulib.util.LogUtil;
import com.tormelin.mainutil.tutil.AppUtil;

public class ZoomView extends View {

	private Bitmap contentBitmap;

	private boolean magnifierDown = true;

	private Paint paint = new Paint();

	private BitmapDrawable zoomDrawable;
	
	private Path clipPath;
	

	public ZoomView(Context context) {

		super(context);
		paint.setAntiAlias(true);
		paint.setColor(0xFF008000);
		paint.setStyle(Paint.Style.STROKE);
		
		clipPath = new Path();
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

	}

	@Override
	protected void onDraw(Canvas canvas) {

		try {
			/***
			 * 画出放大镜的背景
			 */
			canvas.save();
			// Restricting drawing to clipPath keeps the content inside the rounded area cut out of
			// the frame.
			canvas.clipPath(clipPath);
			paint.setAlpha(255);
			if (contentBitmap != null && !contentBitmap.isRecycled()) {
				if (magnifierDown) {
					canvas.drawBitmap(contentBitmap,
							AppUtil.dipToPx(5), AppUtil.dipToPx(5),
							paint);
				} else {
					canvas.drawBitmap(
							contentBitmap,
							AppUtil.dipToPx(5),
							AppUtil.dipToPx(16), paint);
				}
			}
			// Restoring before the frame is drawn keeps the frame itself from being clipped.
			canvas.restore();
			/****
			 * 画出放大镜的边框
			 */
			if (zoomDrawable != null) {
				// Alpha 220 of 255 lets the content show slightly through the frame, which is
				// drawn at its intrinsic size from the origin.
				zoomDrawable.setAlpha(220);
				zoomDrawable.setBounds(0, 0,
						zoomDrawable.getIntrinsicWidth(),
						zoomDrawable.getIntrinsicHeight());
				zoomDrawable.draw(canvas);
			}
		} catch (Exception ex) {
			LogUtil.error(ex);
		}
	}

	public void setBitmapDrawable(Bitmap magnifierBitmap) {

	}
	
	public void setContentBitmap(Bitmap bitmap) {
		this.contentBitmap= bitmap;
	}

	public void setMagnifierDown(boolean magnifierDown) {
		
		this.magnifierDown = magnifierDown;
		// Insets are 3 dp on the left, top and right and 9 dp at the bottom, with 5 px corner
		// radii; this throws if no frame drawable is set yet.
		this.clipPath.addRoundRect(new RectF(AppUtil.dipToPx(3), AppUtil.dipToPx(3), zoomDrawable.getIntrinsicWidth()
				- AppUtil.dipToPx(3), zoomDrawable.getIntrinsicHeight() - AppUtil.dipToPx(9)), 5, 5,
				Path.Direction.CW);
		
	}
	
	public void setZoomBitmapDrawable(BitmapDrawable zoomDrawable) {
		
		this.zoomDrawable = zoomDrawable;
		// Same shape with insets of 5 dp on the right and 13 dp at the bottom.
		this.clipPath.addRoundRect(new RectF(AppUtil.dipToPx(3), AppUtil.dipToPx(3), zoomDrawable.getIntrinsicWidth()
				- AppUtil.dipToPx(5), zoomDrawable.getIntrinsicHeight() - AppUtil.dipToPx(13)), 5, 5,
				Path.Direction.CW);
		
	}
	

}
