package com.game.mrr.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static energy level, which setEnergy keeps in 0..100. addFood stops adding once the food
 * bag holds 10 entries.
 */
public class EnergyBar {

	private static Bitmap backgroundImage;
	private static Bitmap barImage;

	private static float energy = 20.0f;
	private static RectF bounds = new RectF();
	private static List<String> foods = new ArrayList<String>();

	public synchronized static void addFood(String food)
	{
		if (foods.size() < 10)
			foods.add(food);
	}

	public synchronized static int getFoodCount()
	{
		return foods.size();
	}

	public synchronized static List<String> getFoods()
	{
		// Returns the live list, so changes made by the caller alter the bag.
		return foods;
	}

	public synchronized static float getEnergy()
	{
		return energy;
	}

	public synchronized static void setBitmaps(Bitmap bar, Bitmap background)
	{
		barImage = bar;
		backgroundImage = background;
	}

	public synchronized static void setFoods(List<String> list)
	{
		foods = list;
	}

	public synchronized static void decayEnergy()
	{
		energy -= 0.15f;
		if (energy < 0)
			energy = 0f;
	}

	public synchronized static void drawEnergyBar(Canvas canvas, int x, int y)
	{
		if (backgroundImage == null || barImage == null)
			return;

		// Each energy point is 1.33 pixels, so energy 100 gives 133 pixels, capped at the
		// background image width.
		float width = 1.33f * energy;
		if (width > backgroundImage.getWidth())
			width = backgroundImage.getWidth();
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
		if (backgroundImage != null)
		{
			backgroundImage.recycle();
			backgroundImage = null;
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

	public synchronized static void eatFood(int idx)
	{
		if(foods.size() == 0 || foods.size() <= idx)
			return;

		// Foods look like text#number. The field after the first '#' is added to energy, capped
		// at 100. A missing or non-numeric field throws before the food is removed.
		String[] parts = foods.get(idx).split("\\#");
		energy += Integer.parseInt(parts[1]);

		if (energy > 100)
			energy = 100f;

		foods.remove(idx);
	}
}
