/*
 * Shows a source bitmap as a vertically scrolling page view. Rows of its rectangles, scaled by the
 * font setting, are copied into three screen-height buffer bitmaps, and onDraw stacks those
 * buffers over the background at drawOffset, one and two screen heights lower. Callers set the
 * source, rows, buffers and hint handler, then call initPages. scroll shifts drawOffset; on
 * crossing a buffer boundary it redraws one buffer through drawPage and rotates the array so the
 * pages stay in sequence. For opaque images, clearBackground turns background-gray pixels
 * transparent.
 */
package com.tormelin.bookread.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.tormelin.changdulib.util.IoUtil;
import com.tormelin.changdulib.util.ErrorLogger;
import com.tormelin.setting.SettingManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageView extends View {
	private Bitmap sourceBitmap;
	private int screenHeight;
	ArrayList<ArrayList<Rect>> pageRects = null;
	private int drawOffset; 
	private int pageIndex;
	private Bitmap[] tempBitmaps = null;
	
	/**
	 * Maps a flip count to the row that page starts at, so stepping back can restore start rows
	 * already seen.
	 */
	private HashMap<Integer, Integer> indexMap;
	
	private boolean drawn;
	private int flipCount;
	private boolean transparent;
	private Drawable drawable = null;
	
	private int drawState; // 已绘制页数不足3时为1或2，否则为3
	
	private int bgColor;
	private Handler hintHandler;
	public ImageView(Context context, int scrHeight) {
		super(context);
		
		drawn = false;
		
		drawState = 3;
		
		flipCount = 0;
		transparent = true;
		
		sourceBitmap = null;
		bgColor = 255;
		
		tempBitmaps = null;
		hintHandler = null;
		
		indexMap = new HashMap<Integer, Integer>();
		
		screenHeight = scrHeight;
		
		ErrorLogger.debug("sceenHeight=" + screenHeight);
	}
	
	public void setImageIsTransparent(boolean state) {
		transparent = state;
	}
	
	public final void resetBackground() {
		drawable = null;
	}
	
	public void setTempBitmapDrawStart(int top) {
		drawOffset = top;
	}
	
	public void setBitmap(Bitmap Bitmap) {
		sourceBitmap = Bitmap;
	}
	
	public void setList(ArrayList<ArrayList<Rect>> l) {
		pageRects = l;
	}
	
	public void setTempBitmap(Bitmap[] l) {
		tempBitmaps = l;
	}
	
	/**
	 * Fills buffers 0, 1 and 2 in turn, recording each page's start row under keys 1 to 3; passing
	 * i + 3 makes drawPage target buffer i and count a flip.
	 */
	public final void initPages() {
		for (int i = 0; i < 3; i++) {
			indexMap.put(i + 1, pageIndex);
			drawPage(i + 3);
		}
	}
	
	public final void release() {
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		
		drawable = null;
		sourceBitmap = null;
	}
	
	public final void clearDrawable() {
		drawable = null;
	}
	
	/**
	 * tempID 0 steps forward one page, 2 steps back one page, and 3 to 5 is the initial fill of
	 * buffer tempID minus 3; rows are drawn from pageIndex on.
	 */
	private void drawPage(int tempID) {
		if (sourceBitmap == null) {
			
			return;
		}
		
		if (tempID == 0) {
			flipCount++;
				if (!indexMap.containsKey(flipCount)) {
					indexMap.put(flipCount, pageIndex);
				} else {
					pageIndex = indexMap.get(flipCount);
				}
		} else if (tempID == 2) {
			flipCount--;
			if (flipCount < 2) {
				return;
			}
			// Going back, the top buffer shows the page two before the new count: from flip 4 the
			// count drops to 3 and key 1's start row is loaded.
			pageIndex = indexMap.get(flipCount - 2);
		}
		
		if (tempID >= 3) {
			tempID -= 3;
			flipCount++;
		}
		
		Canvas c = new Canvas(tempBitmaps[tempID]);
		int cnt = pageRects.size();

		int offset = SettingManager.getInstance().getLineSpacing() * 2;
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		com.tormelin.bookread.text.textpanel.BitmapHelper.clear(tempBitmaps[tempID]);
		
		int fontSize = SettingManager.getInstance().getFontSize();
		fontSize +=12;
  		// Scale is the setting plus 12, clamped to 15..40, divided by 20. A setting of 8 gives 20
  		// and ratio 1.0; a setting of 30 gives 42, clamped to 40, ratio 2.0.
  		if (fontSize > 40) {
			fontSize = 40;
		} else if (fontSize < 15) {
			fontSize = 15;
		}
		
		float ratio = fontSize / 20.f;
		Rect destRect = null;
		ArrayList<Rect> rects = new ArrayList<Rect>();
		for (int i = pageIndex; i < cnt; i++) {
			int drawWidth = 0;
			int rectCount = pageRects.get(i).size();
			for (int j = 0; j < rectCount; j++) {
				Rect rect = pageRects.get(i).get(j);
				destRect = new Rect(drawWidth, offset, (int) (drawWidth + rect.width() * ratio),
						 (int) (rect.height() * ratio) + offset);
				drawWidth += destRect.width();
				
				// Checked before drawing and on the row's top edge, so the first row starting
				// below screenHeight is left undrawn and becomes the next page's start row.
				if (offset > screenHeight) {
					pageIndex = i;
					
					if (!transparent) {
						clearBackground(tempID, rects);
					}
					return ;
				}
				
				pt.setSubpixelText(true);
				pt.setAntiAlias(true);
				if (rects.size() < 2) {
					rects.add(destRect);
				}
					
				c.drawBitmap(sourceBitmap, rect, destRect, pt);
				
			}
			offset += destRect.height() + SettingManager.getInstance().getLineSpacing();
		}
		if (!transparent) {
			clearBackground(tempID, rects);
		}
		pageIndex = cnt;
		drawn = true;
		
		int sizeIndex = indexMap.size();	
		if (sizeIndex < 3) {
			if (sizeIndex <= 1) {
				drawState = 1;
			} else {
				drawState = 2;
			}
		}
	}
	
	/**
	 * A positive delta moves content up. A downward pull at offset 0 is undone. With drawState 1
	 * the method returns without repainting; with 2 the offset clamps one screen up.
	 */
	public final void scroll(int delta) {
		int offset = drawOffset;
		
		drawOffset -= delta;
		if (offset == 0 && drawOffset > 0 && delta < 0) {
			drawOffset += delta;
			invalidate();
			hintHandler.sendEmptyMessage(5);
			return;
		}
		
		if (drawState < 3) {
			if (drawState != 2) {
				return;
			}
			
			if (drawOffset <= -screenHeight && delta > 0) {
				drawOffset = -screenHeight;
				invalidate();
				hintHandler.sendEmptyMessage(1);
				return;
			}
		}
		
		if (drawOffset <= -2 * screenHeight) {
			// Past two screens up, a page is drawn into buffer 0 unless the last row is already
			// drawn and the push continues upward, which clamps instead. Two swaps turn [A,B,C]
			// into [B,C,A], and the offset gains one screen: with screen 800, offset -1590 and
			// delta 20, the offset goes to -1610, then -810.
			if (!drawn || delta <= 0) {
				drawPage(0);
				Bitmap tmp = tempBitmaps[0];
				
				tempBitmaps[0] = tempBitmaps[2];
				tempBitmaps[2] = tmp;
				
				tmp = tempBitmaps[0];
				tempBitmaps[0] = tempBitmaps[1];
				tempBitmaps[1] = tmp;
				drawOffset += screenHeight;
			} else {
				drawOffset = -2 * screenHeight;
				invalidate();
				hintHandler.sendEmptyMessage(1);
				return;
			}
		} else if (drawOffset >= 0) {
			// Backward step: buffer 2 is redrawn with the earlier page and [A,B,C] becomes
			// [C,A,B]. At flipCount 3 the first page is already on top, so the offset just clamps
			// at 0.
			drawn = false;
			if (flipCount == 3) {
				drawOffset = 0;
				invalidate();
				return;
			}
			drawPage(2);
			Bitmap tmp = tempBitmaps[0];
			tempBitmaps[0] = tempBitmaps[2];
			tempBitmaps[2] = tmp;
			
			tmp = tempBitmaps[1];
			tempBitmaps[1] = tempBitmaps[2];
			tempBitmaps[2] = tmp;
			
			drawOffset = -screenHeight;
		}
		
		if (delta > 0) {
			hintHandler.sendEmptyMessage(-5);
		}
		
		if (delta < 0) {
			hintHandler.sendEmptyMessage(-1);
		}
		invalidate();
	}
	
	private void clearBackground(int tempID, ArrayList<Rect> rects) {
		ErrorLogger.debug("clearBackground=" + tempID);
		int clearWidth =  tempBitmaps[tempID].getWidth();
		int clearHeight = tempBitmaps[tempID].getHeight();
		
		ErrorLogger.debug("clearWidth=" + clearWidth);
		ErrorLogger.debug("clearHeight=" + clearHeight);
		int colors[] = new int[clearWidth * clearHeight]; // 照抄的图片内容
		int maskColors[] = new int[clearWidth * clearHeight];
		tempBitmaps[tempID].getPixels(colors, 0, clearWidth, 0, 0, clearWidth, clearHeight);
		tempBitmaps[tempID].getPixels(maskColors, 0, clearWidth, 0, 0, clearWidth, clearHeight);

		// 以下计算灰度
		int grayValue[] = new int[256];
		for (int y = 0; y < clearHeight; ++y) {
			for (int x = 0; x < clearWidth; ++x) {
				colors[y * clearWidth + x] &= 0x00ffffff;
				// Gray = (R*313524 + G*615514 + B*119538) >> 20. The weights sum to 2^20, so white
				// stays 255 and every result lies in 0..255.
				colors[y * clearWidth + x] = ((colors[y * clearWidth + x] >> 16) & 0x000000ff) * 313524 
						+ ((colors[y * clearWidth + x] >> 8) & 0x000000ff) * 615514 
						+ (colors[y * clearWidth + x] & 0x000000ff) * 119538;
				colors[y * clearWidth + x] >>= 20;
			}
		}

		if (bgColor == 255) {
			int num = 0;
			int size = clearWidth * clearHeight;

			// Samples only the first tenth of the pixels, counting those whose row lies inside the
			// vertical span of one of the at most two rectangles drawPage kept.
			int end = size / 10;
			for (int i = 0; i < end; ++i) {
				boolean isText = false;
				for (int j = 0; j < rects.size(); j++) {
					if (i / clearWidth >= rects.get(j).top
							&& i / clearWidth <= rects.get(j).bottom) {
						isText = true;
						break;
					}
				}
				
				if (isText) {
					++grayValue[colors[i]];
					++num;
				}
			}
			
			// Scans from 255 down to 1 for a gray holding at least half the samples; 520 of 1000
			// at gray 250 gives ratio 5, so bgColor becomes 250. With no samples or no such gray
			// it stays 255.
			for (int i = 255; i > 0; --i) {
				if (num == 0) {
					bgColor = 255;
					break;
				}
				int ratio = (grayValue[i] * 10) / num;
				if (ratio >= 5) { // 占统计像素的一半以上
					bgColor = i;
					break;
				}
			}
		}
		ErrorLogger.error("bgColor=" + bgColor);
		System.gc();
		for (int j = 0; j < clearHeight; j++) {
			for (int i = 0; i < clearWidth; i++) {
				if (colors[j * clearWidth + i] != bgColor) {
					colors[j * clearWidth + i] |= 0xff000000;
				} else {
					maskColors[j * clearWidth + i] &= 0x00ffffff;
				}
			}
		}
		tempBitmaps[tempID].setPixels(maskColors, 0, clearWidth, 0, 0, clearWidth, clearHeight);
	}
	
	@Override
	public void setBackground(Drawable drawable) {
		this.drawable = drawable;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		System.gc();
		Paint p = new Paint();
		if (VipImage.defaultSource == null || VipImage.defaultSource.equals("")) {
			canvas.drawColor(VipImage.lastSyncFlag);
		} else {
			// The asset drawable is loaded once and cached; resetBackground or clearDrawable
			// forces a reload on the next draw.
			if (drawable == null) {
				InputStream inputStream = null;
				try {
					inputStream = getContext().getAssets().open(VipImage.defaultSource);
					drawable = Drawable.createFromStream(inputStream, "bg.jpg");
		        } catch (Exception e) {
		            e.printStackTrace(); 
		        } finally {
		        	IoUtil.closeQuietly(inputStream);
		        }
				if (drawable != null) {
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
			} else {
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
		}
		
		if (tempBitmaps != null && tempBitmaps.length == 3) {
			canvas.drawBitmap(tempBitmaps[0], 0, drawOffset, p);
			canvas.drawBitmap(tempBitmaps[1], 0, drawOffset + screenHeight, p);
			canvas.drawBitmap(tempBitmaps[2], 0, drawOffset + screenHeight * 2, p);
		}
	}
	
	public void setHintHandler(Handler handler) {
		hintHandler =  handler;
	}
}
