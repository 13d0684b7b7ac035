/*
 * Holds the equipped rod, reel, line, hook and bait; null means an empty slot.
 */
package com.game.mrr.items;

public class Gear {
    public Rod rod = null;
    public Reel reel = null;
    public Line line = null;
    public Hook hook = null;
    public Bait bait = null;
}
