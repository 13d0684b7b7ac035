/*
 * Rod item with a weight and a condition. getDescription builds two lines: the weight in
 * kilograms, and the condition as a percent from integer division by 10, so a condition of 755
 * shows as 75%.
 */
package com.game.mrr.items;

public class Rod implements Item
{
    public String info = "";
    public String name;
    public int weight;
    public int condition;
    public Rod(final String name, final int weight, final int damage, final int condition, final String info) {
        this.name = name;
        this.weight = weight;
        this.condition = condition;
        this.info = info;
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public String getDescription() {
        return "вес: " + this.weight + "кг.\r\n" + "состояние: " + this.condition / 10 + "%";
    }
    public String getInfo() { return info; }
}
