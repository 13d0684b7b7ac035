/*
 * A single expanding oval effect that fades as it ages. reset() or init() places it and sets its
 * lifetime. drawRipple() and drawRing() each draw an oval sized from the current age, then advance
 * the age. isDead() reports when the age has passed the lifetime, so callers can reuse or
 * reinitialise the particle.
 */
package com.game.mrr.fishing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.game.mrr.util.RandomSource;

public class Particle 
{
	Paint paint;
	int age;
	int lifetime;
	int fade;

	private int x;
	int y;
	
	// create a particle
	public Particle()
	{
		lifetime = (int) (RandomSource.getRandom().nextFloat() * 30) + 30;
		age = 6;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int) (RandomSource.getRandom().nextFloat() * 3) + 1);

		x = 0;
		y = 0;
		// fade uses integer division. For example, a lifetime of 45 gives a fade of 3, and
		// drawRipple then sets alpha 205 - 3*age, which is 187 at age 6 and 70 at age 45.
		fade = 170 / lifetime;
		paint.setAlpha(175);
	}

	public void drawRipple(Canvas canvas)
	{
		if (age > lifetime) return;

		// The ripple is a flat ellipse, as wide as its age and two fifths as tall, so it reads as
		// a ring lying on water.
		int w = age/2, h = age/5;

		paint.setAlpha(205 - fade * age);

		canvas.drawOval(new RectF(x - w, y - h, x + w, y + h), paint);
		age += 2;
	}
	
	public void drawRing(Canvas canvas)
	{
		if (age > lifetime) return;

		int w = age/2, h = age/2;

		paint.setAlpha(205 - fade * age);
		paint.setStrokeWidth(3.0f);

		canvas.drawOval(new RectF(x - w, y - h, x + w, y + h), paint);
		age += 1;
	}

	public void reset(int x, int y)
	{
		this.x = x;
		this.y = y;

		lifetime = (int) (RandomSource.getRandom().nextFloat() * 30) + 30;

		paint.setStrokeWidth((int) (RandomSource.getRandom().nextFloat() * 3) + 1);
		age = 6;
		fade = 170 / lifetime;
		paint.setAlpha(175);
	}
	
	public void init(int x, int y,int lifetime,int width)
	{
		this.x = x;
		this.y = y;
		this.lifetime=lifetime;

		paint.setStrokeWidth(width);
		age = 6;
		fade = 200 / lifetime;
		paint.setAlpha(205);
	}

	public boolean isDead()
	{
		return age > lifetime;
	}
}
