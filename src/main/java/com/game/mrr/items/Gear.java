package com.game.mrr.items;

public class Gear {
    public Net net = null;
    public Rod rod = null;
    public Fish fish = null;
    public Bait bait = null;
    public Hook hook = null;
}
