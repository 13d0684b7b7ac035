/*
 * A reel item holding its name, power, condition and info, described as power in percent and
 * condition in percent.
 */
package com.game.mrr.items;

public class Reel implements Item
{
    public int power;
    public int condition;
    public String name;
    public String info;
    public Reel(final String name, final int power, final int weightAve, final int condition, final String info) {
        this.name = name;
        this.power = power;
        this.condition = condition;
        this.info = info;
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public String getDescription() {
        // Integer division turns the stored condition into a percentage; for example, 1000 shows
        // 100% and 995 shows 99%.
        return "мощность: " + this.power + "%\r\n" + "состояние: " + this.condition / 10 + "%";
    }

    public String getInfo() { return info; }
}
