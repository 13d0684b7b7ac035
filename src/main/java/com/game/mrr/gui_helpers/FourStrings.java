/*
 * Holds four public string fields that callers set and read directly.
 */
package com.game.mrr.gui_helpers;

public class FourStrings {
    public String first;
    public String second;
    public String third;
    public String fourth;
}
