package com.game.mrr.gui_helpers;

/**
 * Элемент списка (ранг/значок/прогресс/подарок), используется в адаптере
 *
 */
public class UserPageItem {
    public enum ItemType {
    	Rang,
    	Achivement,
    	Progress,
    	Gift,
    }

    /**
     * All fields are public and unset by default. The adapter picks the layout and the binding
     * from type.
     */
    public String text; // текст
    public String title; // заголовок
    public int iconRes; // ресурс иконки
    public Object[] values; // значения прогресса/дата подарка
    public ItemType type; // тип элемента
}
