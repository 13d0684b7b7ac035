/*
 * A mutable holder of two public values; equality is identity since equals is not overridden.
 */
package com.game.mrr.util;

public class Pair<S, T> {
    public S first;
    public T second;


    public Pair() {

    }

    public Pair(S first, T second) {
        this.first = first;
        this.second = second;
    }

}
