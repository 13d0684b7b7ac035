/*
 * Keeps one class-wide preview bitmap, drawn at 10,10 inside a dark stroked border. setBitmap()
 * recycles the old bitmap, stores the new one and sizes the border to it. contains() hit-tests the
 * same area, and clear() recycles the bitmap and sets it to null.
 */
package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PreviewFrame
{
	private static Paint borderPaint = new Paint();
	private static Rect borderRect = new Rect();
	private static Bitmap previewBitmap;

	/**
	 * Recycles the previous bitmap, so it must not be used after it is replaced. bitmap must be
	 * non-null because its size sets the border.
	 */
	public synchronized static void setBitmap(Bitmap bitmap)
	{
		if (previewBitmap != null)
			previewBitmap.recycle();
		previewBitmap = bitmap;

		borderRect.left = 10;
		borderRect.top = 10;
		borderRect.right = previewBitmap.getWidth() + 10;
		borderRect.bottom = previewBitmap.getHeight() + 10;

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#ff222f27"));
	}

	public synchronized static boolean contains(int x, int y)
	{
		if (previewBitmap == null)
			return false;

		// The hit box matches borderRect; for example, a 100x60 bitmap covers x 10..110 and y
		// 10..70.
		if(x >= 10 && x <= previewBitmap.getWidth() + 10 && y >= 10 && y <= previewBitmap.getHeight() + 10)
			return true;

		return false;
	}

	public synchronized static void draw(Canvas canvas)
	{
		if (previewBitmap == null)
			return;

		// The stroke is centered on the rectangle's edge, so the bitmap drawn next covers the
		// inner half of the 5- or 10-pixel border.
		borderPaint.setStrokeWidth(canvas.getWidth() < 360 ? 5 : 10);
		canvas.drawRect(borderRect, borderPaint);
		canvas.drawBitmap(previewBitmap, 10, 10, null);
	}

	public synchronized static void clear()
	{
		if (previewBitmap != null)
		{
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}
}
