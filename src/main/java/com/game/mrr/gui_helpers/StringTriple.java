/*
 * Holds three public string fields that callers set and read directly.
 */
package com.game.mrr.gui_helpers;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}
