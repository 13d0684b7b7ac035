/*
 * Common contract for gear items: a display name and a description text.
 */
package com.game.mrr.items;

public interface Item {
    String getName();
    String getDescription();
}
