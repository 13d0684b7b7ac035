/*
 * Plain callback with no arguments, no result and no checked exceptions.
 */
package com.game.mrr.callbacks;

public interface Task {
    void run();
}
