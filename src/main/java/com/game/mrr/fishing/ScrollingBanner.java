/*
 * Two class-wide marquee lines that scroll to the left. setTopText() and setBottomText() store a
 * message with line breaks turned into spaces and restart it at x 160. Each draw() paints a
 * translucent strip behind each line, draws the text, moves it 2 pixels left, and empties it once
 * it has fully left the screen. Both lines share one Paint and one Rect, so draw() sets the color,
 * alpha and bounds again for each strip.
 */
package com.game.mrr.fishing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScrollingBanner {

	private static String bottomText = "";
	private static String topText = "";
	private static float bottomX = 160;
	private static float topX = 160;
	private static Paint paint = new Paint();
	private static Rect bounds = new Rect();

	public synchronized static void clear()
	{
		bottomText = "";
		topText = "";
	}

	public synchronized static void draw(Canvas canvas)
	{
		if (bottomText.length() <= 0 && topText.length() <= 0)
			return;

		paint.setTextSize(canvas.getWidth() < 360 ? 10 : 20);

		if (bottomText.length() > 0)
		{
			paint.getTextBounds(bottomText, 0, bottomText.length(), bounds);
			// bottomText's strip sits below topText's strip, which begins at y 17. Its top is one
			// text height plus 30.
			int top = bounds.height() + 20 + 10;

			paint.setColor(Color.RED);
			paint.setAlpha(150);
			canvas.drawRect(0, top-3, canvas.getWidth(), top + bounds.height() + 3, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(bottomText, bottomX, top + bounds.height() - paint.descent(), paint);
			bottomX -= 2;
			// A line is dropped once its right end passes x 0. For example, 300-pixel-wide text
			// starting at 160 is emptied on the 231st draw.
			if (bottomX < 0 - paint.measureText(bottomText))
			{
				bottomText = "";
				bottomX = 160;
			}
		}
		if (topText.length() > 0)
		{
			paint.getTextBounds(topText, 0, topText.length(), bounds);

			paint.setColor(Color.BLACK);
			paint.setAlpha(150);
			// The strip runs from y 17 to the text height plus 23, and the baseline sits at the
			// text height plus 20 minus the descent, so the glyphs rest inside the strip.
			canvas.drawRect(0, 17, canvas.getWidth(), bounds.height() + 20 + 3, paint);
			paint.setColor(Color.WHITE);
			paint.setAlpha(200);
			canvas.drawText(topText, topX, bounds.height() + 20 - paint.descent(), paint);
			topX -=2;
			if (topX < (0 - paint.measureText(topText)))
			{
				topText = "";
				topX = 160;
			}
		}
	}

	public synchronized static void setBottomText(String message)
	{
		paint.setAntiAlias(true);
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		// message must be non-null; a null throws NullPointerException.
		bottomText = message.replace('\n', ' ').replace('\r', ' ');
		bottomX = 160;
	}

	public synchronized static void setTopText(String message)
	{
		paint.setAntiAlias(true);
		paint.setAlpha(150);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		topText = message.replace('\n', ' ').replace('\r', ' ');
		topX = 160;
	}
}
