package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static energy level, which setEnergy keeps in 0..100. addMessage stops adding once the message
 * queue holds 10 entries.
 */
public class EnergyBar {

	private static Bitmap fillImage;
	private static Bitmap barImage;

	private static float energy = 20.0f;
	private static RectF bounds = new RectF();
	private static List<String> messages = new ArrayList<String>();

	public synchronized static void addMessage(String message)
	{
		if (messages.size() < 10)
			messages.add(message);
	}

	public synchronized static int getMessageCount()
	{
		return messages.size();
	}

	public synchronized static List<String> getMessages()
	{
		// Returns the live list, so changes made by the caller alter the queue.
		return messages;
	}

	public synchronized static float getEnergy()
	{
		return energy;
	}

	public synchronized static void setBitmaps(Bitmap bar, Bitmap fill)
	{
		barImage = bar;
		fillImage = fill;
	}

	public synchronized static void setMessages(List<String> list)
	{
		messages = list;
	}

	public synchronized static void decayEnergy()
	{
		energy -= 0.15f;
		if (energy < 0)
			energy = 0f;
	}

	public synchronized static void drawEnergyBar(Canvas canvas, int x, int y)
	{
		if (fillImage == null || barImage == null)
			return;

		// Each energy point is 1.33 pixels, so energy 100 gives 133 pixels, capped at the fill
		// image width.
		float width = 1.33f * energy;
		if (width > fillImage.getWidth())
			width = fillImage.getWidth();
		if (width < 0)
			width = 0;

		canvas.save();
		// Clipping to that width shows only that share of the bar image.
		bounds.set(8, 500, width + 8, 541);
		canvas.clipRect(bounds);
		canvas.drawBitmap(barImage, 8, 500, null);
		canvas.restore();
	}

	public synchronized static void recycleBitmaps()
	{
		if (fillImage != null)
		{
			fillImage.recycle();
			fillImage = null;
		}

		if (barImage != null)
		{
			barImage.recycle();
			barImage = null;
		}
	}

	public synchronized static void setEnergy(float f)
	{
		energy = f;
		if (energy > 100f)
			energy = 100f;

		if (energy < 0f)
			energy = 0f;
	}

	public synchronized static void consumeMessage(int idx)
	{
		if(messages.size() == 0 || messages.size() <= idx)
			return;

		// Messages look like text#number. The field after the first '#' is added to energy, capped
		// at 100. A missing or non-numeric field throws before the message is removed.
		String[] parts = messages.get(idx).split("\\#");
		energy += Integer.parseInt(parts[1]);

		if (energy > 100)
			energy = 100f;

		messages.remove(idx);
	}
}
