/*
 * Hook item kept as a counted stack: getDescription shows the count in pieces for display, and
 * getInfo returns the info text passed to the constructor.
 */
package com.game.mrr.items;

public class Hook implements Item
{
    public String name;
    public int count;
    public String info;
    public Hook(final String name, final int damage, final int quality, final int count, final String info) {
        this.name = name;
        this.count = count;
        this.info = info;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDescription() {
        return "количество: " + this.count + "шт.";
    }

    public String getInfo() { return info; }
}
