/*
 * Draws a class-wide counter badge near the right edge of the canvas, with the count beneath it
 * and a small bounce. show() keeps the first bitmap it gets and raises the count, capped at 99.
 * hide() lowers the count and frees the image once the count would reach zero. updateBounce()
 * moves the offset up and down between 0 and 5, and draw() applies that offset. Every method locks
 * the class, so calls from the game loop and the input thread see the same image, count and
 * position.
 */
package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class CounterBadge {

	private static Bitmap image;
	private static int count;
	private static int badgeX, badgeY;
	private static Matrix matrix = new Matrix();
	private static float rotation;
	private static float bounceOffset;
	private static boolean bouncingUp;

	public synchronized static void updateBounce(float dt)
	{
		if (image == null)
			return;

		if (bouncingUp)
		{
			// At 10 units per second the offset takes half a second to go from 0 to 5; for
			// example, a dt of 0.1 adds 1.
			bounceOffset += dt * 10.0f;
			if (bounceOffset >= 5)
			{
				bounceOffset = 5;
				bouncingUp = false;
			}
		}
		else
		{
			bounceOffset -= dt * 10.0f;
			if (bounceOffset <= 0)
			{
				bounceOffset = 0;
				bouncingUp = true;
			}
		}
	}

	public synchronized static boolean contains(int x, int y)
	{
		if (image == null)
			return false;

		// badgeX and badgeY are set only by draw(), so before the first draw this box is measured
		// from 0,0. The 10-pixel padding is subtracted on the left and top and added back on the
		// far sides.
		int left = badgeX - (image.getHeight()/2) - 10;
		int top = badgeY - (image.getHeight()/2) - 10;

		if(x >= left && x <= left + image.getWidth() + 10 && y >= top + bounceOffset && y <= top + bounceOffset + image.getHeight() + 10)
			return true;

		return false;
	}

	public synchronized static void show(Bitmap badgeImage)
	{
		if (badgeImage == null)
			return;

		// Only the first bitmap is kept; later ones are ignored until release() sets image back to
		// null.
		if (image == null)
			image = badgeImage;
		rotation = 0;
		bounceOffset = 0;
		bouncingUp = true;

		if (count < 99)
			count += 1;
	}

	public synchronized static void hide()
	{
		if (image == null)
			return;

		rotation = 0;
		bounceOffset = 0;
		bouncingUp = true;

		// When the count is 1 or less, release() recycles the image and zeroes the count, so the
		// next show() must supply a bitmap that has not been recycled.
		if (count > 1)
			count -= 1;
		else
			release();
	}

	public synchronized static void draw(Canvas canvas, int x, int y)
	{
		if (image == null)
			return;

		// Both axes use the image height. For example, a 40-pixel image on a 480-wide canvas is
		// centered at 452, 124.
		badgeX = canvas.getWidth() - (image.getHeight()/2) - 8;
		badgeY = (image.getHeight() * 2) + (image.getHeight()/2) + 24;

		matrix.reset();
		matrix.setRotate(rotation, image.getHeight()/2, image.getHeight()/2);
		canvas.drawBitmap(image, badgeX - image.getWidth()/2, badgeY - image.getHeight()/2 + bounceOffset, null);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(canvas.getWidth() < 360 ? 10 : 20);
		paint.setShadowLayer(1, 1, 3, Color.BLACK);

		canvas.drawText(String.valueOf(count), badgeX - image.getHeight()/2 - paint.measureText(String.valueOf(count))/2, badgeY + image.getHeight()/2 + bounceOffset + paint.descent(), paint);		
	}

	public synchronized static void release()
	{
		if (image != null)
		{
			image.recycle();
			image = null;
		}

		count = 0;
	}
}
