/*
 * A fishing line item holding its name, weight, length and info text, described in two lines as
 * weight in kg and length in m.
 */
package com.game.mrr.items;

public class Line implements Item {
    public String name;
    public int weight;
    public int length;
    public String info;
    /**
     * The arguments arrive in this order from parseState, which passes the record's third field as
     * weight and its second as length.
     */
    public Line(final String name, final int weight, final int price, final int length, final String info) {
        this.name = name;
        this.weight = weight;
        this.length = length;
        this.info = info;
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public String getDescription() {
        return "вес: " + this.weight + "кг.\r\n" + "длина: " + this.length + "м.";
    }

    public String getInfo() { return info; }
}
