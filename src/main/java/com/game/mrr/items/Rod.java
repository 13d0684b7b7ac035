package com.game.mrr.items;

public class Rod implements Item
{
    public int power;
    public int condition;
    public String name;
    public String info;
    public Rod(final String name, final int weightMax, final int weightAve, final int cond, final String info) {
        this.name = name;
        this.power = weightMax;
        this.condition = cond;
        this.info = info;
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public String getDescription() {
        return "мощность: " + this.power + "%\r\n" + "состояние: " + this.condition / 10 + "%";
    }

    public String getInfo() { return info; }
}
