/*
 * Class-wide badge that drops into place and then rocks from side to side, with a count drawn
 * beneath it. start() keeps the first bitmap, raises the count (capped at 99), lifts the badge one
 * image height and resets the rocking state. updateSpin() is called once per tick: it first closes
 * the drop, then after 50 ticks rocks the rotation. draw() renders a rotated copy and records
 * badgeX and badgeY, which contains() uses. reset() zeroes the count, recycles the image and
 * blocks start() until enable() is called.
 */
package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SpinBadge {

	private static Bitmap image;
	private static int count;
	private static int badgeX, badgeY;
	private static Matrix matrix = new Matrix();
	private static float rotation;
	private static float bounceOffset;
	private static float velocity;
	private static int timer;
	private static boolean disabled;
	private static float tilt;
	private static boolean turning;

	public synchronized static void updateSpin()
	{
		if (image == null)
			return;

		// The drop closes at a speed that halves each tick but never falls below 0.8. For a
		// 40-pixel image it starts at -40 with speed 20 and goes -20, -10, -5, -2.5, -1.25, -0.45,
		// then clamps to 0 on the seventh tick.
		if (bounceOffset < 0)
		{
			bounceOffset += velocity;
			if (bounceOffset > 0)
				bounceOffset = 0;
			velocity *= 0.5f;
			if (velocity < 0.8)
				velocity = 0.8f;
		}
		else
		{
			// Once rotation passes +2 or -2 the rocking flips direction, so it swings between 4
			// and -4 and adds 1 to tilt at each flip. After the sixth flip, the next time rotation
			// reaches 0 the timer and tilt reset, which gives another 50-tick pause before rocking
			// starts again.
			if (timer >= 50)
			{
				if (tilt > 5 && rotation == 0)
				{
					timer = 0;
					tilt = 0;
					turning = true;
				}
				else
				{
					// a swing is counted only when the direction flips
					if (turning)
					{
						rotation += 2;
						if (rotation <= 2)
							return;
						turning = false;
					}
					else
					{
						rotation -= 2;
						if (rotation >= -2)
							return;
						turning = true;
					}

					tilt += 1;
				}
			}
			else
				timer += 1;
		}
	}

	public synchronized static void enable()
	{
		disabled = false;
	}

	public synchronized static boolean contains(int x, int y)
	{
		if (image == null)
			return false;

		int left = badgeX - (image.getHeight()/2);
		int top = badgeY - (image.getHeight()/2);

		if (x >= left && x <= left + image.getWidth() && y >= top + bounceOffset && y <= top + bounceOffset + image.getHeight())
			return true;

		return false;
	}

	/**
	 * Ignored after reset() until enable() clears disabled. Otherwise it restarts the drop from one
	 * image height above rest.
	 */
	public synchronized static void start(Bitmap badgeImage)
	{
		if (disabled || badgeImage == null)
			return;

		if (image == null)
			image = badgeImage;
		rotation = 0;
		bounceOffset = -badgeImage.getHeight();
		velocity = badgeImage.getHeight()/2;
		timer = 0;
		tilt = 0;
		turning = true;

		if (count < 99)
			count += 1;
	}

	public synchronized static void draw(Canvas canvas, int x, int y)
	{
		if (image == null)
			return;

		// This spot sits one image height above CounterBadge's: for a 40-pixel image it is y 76
		// against 124, at the same x.
		badgeX = canvas.getWidth() - (image.getHeight()/2) - 8;
		badgeY = image.getHeight() + (image.getHeight()/2) + 16;

		matrix.reset();
		matrix.setTranslate(image.getHeight()/2, image.getHeight()/2);
		matrix.setRotate(rotation);
		Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		// Both offsets use the height of the rotated copy, which grows with the angle, so a square
		// image stays centered on badgeX and badgeY.
		canvas.drawBitmap(bitmap, badgeX - bitmap.getHeight()/2, badgeY - bitmap.getHeight()/2 + bounceOffset, null);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(canvas.getWidth() < 360 ? 10 : 20);
		paint.setShadowLayer(1, 1, 3, Color.BLACK);

		canvas.drawText(String.valueOf(count), badgeX - image.getHeight()/2 - paint.measureText(String.valueOf(count))/2, badgeY + image.getHeight()/2 + bounceOffset + paint.descent(), paint);		
	}

	/**
	 * Unlike release(), this also blocks start() until enable() is called.
	 */
	public synchronized static void reset()
	{
		disabled = true;
		count = 0;

		if (image != null)
		{
			image.recycle();
			image = null;
		}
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
