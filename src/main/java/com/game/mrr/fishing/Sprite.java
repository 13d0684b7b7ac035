package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

public class Sprite {

	private float x, y;
	private Bitmap image;

	/**
	 * positionX is the right edge, because x is shifted left by the image width. With a null
	 * bitmap nothing is stored, draw does nothing and contains is false.
	 */
	public Sprite(Bitmap sprite, int positionX, int positionY)
	{
		if (sprite == null) return;

		this.image = sprite;
		x = positionX - image.getWidth();
		y = positionY;
	}

	public synchronized boolean contains(int x1, int y1)
	{
		// A 10-pixel margin around the image widens the touch area.
		if(image != null && x1 >= x-10 && x1 <= x+image.getWidth()+10 && y1 >= y-10 && y1 <= y+image.getHeight()+10)
			return true;

		return false;
	}

	public synchronized void draw(Canvas canvas)
	{
		if(image != null)
			canvas.drawBitmap(image, x, y, null);
	}

	public Point getPosition()
	{
		return new Point((int)x, (int)y);
	}

	public void recycle()
	{
		if (image != null)
			image.recycle();
	}
}
