/*
 * Holds a named box whose offset and size are given against a reference size, and rescales that
 * box into a real rectangle. The constructor reads ten values from args[0] to args[9]. layout uses
 * only the offset, size and reference fields, not the atlas ones.
 */
package com.game.mrr.util;

import android.graphics.RectF;

public class ScaledRect {
	public final String name;
	public float atlasX, atlasY, atlasWidth, atlasHeight;
	public float offsetX, offsetY;
	public float width, height;
	public float refWidth, refHeight;
	
	/**
	 * Needs at least 11 values in this order: atlas box, offset, size, reference size, flag. Fewer
	 * values throw ArrayIndexOutOfBoundsException.
	 */
	public ScaledRect(String name, float... args) {
		this.name = name;
		this.atlasX = args[0];
		this.atlasY = args[1];
		this.atlasWidth = args[2];
		this.atlasHeight = args[3];
		this.offsetX = args[4];
		this.offsetY = args[5];
		this.width = args[6];
		this.height = args[7];
		this.refWidth = args[8];
		this.refHeight = args[9];
	}
	
	/**
	 * Overwrites rect in place. With a 200x100 rect, a 100x50 reference, offset (10,5) and size
	 * (20,10), both factors are 2, so the result starts 20 right and 10 down from the old corner
	 * and is 40x20.
	 */
	public void layout(RectF rect) {
		float widthFactor = rect.width() / this.refWidth;
		float heightFactor = rect.height() / this.refHeight;
		float width = this.width * widthFactor;
		float height = this.height * heightFactor;
		float left = rect.left + this.offsetX * widthFactor;
		float top = rect.top + this.offsetY * heightFactor;
		rect.left = left;
		rect.top = top;
		rect.right = left + width;
		rect.bottom = top + height;
	}
}
