/*
 * A weather icon with a text box that pops out beside it. toggle() switches the panel on or off;
 * switching it on clears paused and starts a ring particle on the icon, which draw() keeps
 * restarting. setValues() stores three strings and sets paused, after which draw() shows a
 * gradient box with pressure, temperature and wind lines. update() turns the panel off after 5
 * seconds of showing values or 15 seconds of waiting for them. panelBitmap is static, so the most
 * recently constructed panel's image is the one every instance draws.
 */
package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;

public class WeatherPanel {

	private static Bitmap panelBitmap;

	Particle particle = new Particle();
	private float shownTime;
	private Paint textPaint;
	private float idleTime;
	private boolean active;
	private Rect bounds;
	private String[] values;
	private Paint boxPaint;
	private LinearGradient gradient;
	private Rect textBox;
	private boolean paused;
	private float lineHeight;

	public WeatherPanel(int X, int Y, Bitmap weatherPanel)
	{
		panelBitmap = weatherPanel;
		active = false;
		paused = true;

		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#ff222f27"));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);

		// Icons taller than 32 get size-16 text and a 350-wide box inset by 20; smaller icons get
		// size-10 text and a 200-wide box inset by 10, with bounds reaching upward by the bitmap
		// width above Y.
		if (weatherPanel.getHeight() > 32)
		{
			textPaint.setTextSize(16);
			lineHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
			bounds = new Rect(X, Y, panelBitmap.getWidth() + X, panelBitmap.getHeight() + Y);
			textBox = new Rect(bounds.left + 20, bounds.top + 20, bounds.left + 20 + 350, bounds.top + 20 + ((int)(lineHeight * 4)));
			gradient = new LinearGradient(0, 0, 350, 0, Color.WHITE, 0x00FFFFFF, LinearGradient.TileMode.CLAMP);
		}
		else
		{
			textPaint.setTextSize(10);
			lineHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
			bounds = new Rect(X, Y - panelBitmap.getWidth(), panelBitmap.getWidth() + X, Y + panelBitmap.getHeight());
			textBox = new Rect(bounds.left + 10, bounds.top + 10, bounds.left + 10 + 200, bounds.top + 10 + ((int)(lineHeight * 4)));
			gradient = new LinearGradient(0, 0, 200, 0, Color.WHITE, 0x00FFFFFF, LinearGradient.TileMode.CLAMP);
		}

		boxPaint = new Paint();
		boxPaint.setStyle(Paint.Style.FILL);
		boxPaint.setShader(gradient);
	}

	public synchronized boolean contains(int X,int Y)
	{
		return bounds.contains(X,Y);
	}

	public synchronized void draw(Canvas canvas)
	{
		// The text shows only while active and paused are both true, which happens after a
		// toggle() on followed by setValues(); at that point values must hold at least three
		// entries.
		if(active & paused)
		{
			canvas.drawRect(textBox, boxPaint);

			canvas.drawText(String.format("давление: %s мм.рт.ст.", values[0]), bounds.right+5, textBox.top + lineHeight, textPaint);
			canvas.drawText(String.format("температура: %s \u0421.", values[1]), bounds.right+5, textBox.top + (lineHeight * 2), textPaint);
			canvas.drawText(String.format("ветер: %s", values[2]), bounds.right+5, textBox.top + (lineHeight * 3), textPaint);
		}

		canvas.drawBitmap(panelBitmap, bounds.left, bounds.top, null);

		if(!paused)
		{
			particle.drawRing(canvas);

			// The ring restarts each time it dies, so it keeps pulsing while the panel waits. A
			// 32-high icon gets a lifetime of 25 and width 2, placed 12 pixels in, which gives a
			// fade of 8; other icons get 50, 4 and 28 pixels, which gives a fade of 4.
			if(particle.isDead())
				particle.init((panelBitmap.getHeight() ==32?bounds.left+12:bounds.left+28),(panelBitmap.getHeight() ==32?bounds.top+12:bounds.top+28),(panelBitmap.getHeight()==32?25:50),(panelBitmap.getHeight() ==32?2:4));
		}
	}

	public void toggle()
	{
		active = !active;

		if(active)
		{
			shownTime = 0;
			idleTime = 0;

			paused = false;
			particle.init((panelBitmap.getHeight() ==32?bounds.left+12:bounds.left+28),(panelBitmap.getHeight() ==32?bounds.top+12:bounds.top+28),(panelBitmap.getHeight()==32?25:50),(panelBitmap.getHeight() ==32?2:4));
		}
		else
			paused = true;
	}

	public void setValues(String[] data)
	{
		values = data;
		paused = true;
	}

	public synchronized void update(float dt)
	{
		if(active && paused)
		{
			shownTime+=dt;

			// After this timeout paused is still true but active is false, so draw() shows neither
			// the box nor the ring; the branch below also sets paused again to stop the ring.
			if(shownTime > 5)
			{
				shownTime = 0;
				active = false;
			}
		}
		else if(!paused && active)
		{
			idleTime+=dt;

			if(idleTime > 15)
			{
				active = false;
				paused = true;
				idleTime = 0;
			}
		}
	}

	public void recycle()
	{
		panelBitmap.recycle();
	}
}
