/*
 * Callback that takes two typed arguments at once and returns nothing.
 */
package com.game.mrr.callbacks;

public interface PairCallback<T, U> {
    public void accept(T t, U u);
}
