/*
 * Callback that receives a single untyped argument and returns nothing.
 */
package com.game.mrr.callbacks;

public interface ObjectConsumer {
    void accept(Object arg);
}
