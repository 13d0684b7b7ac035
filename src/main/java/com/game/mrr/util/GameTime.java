/*
 * Keeps one static game clock of weekday, hour and minute, starting on weekday 1 at 06:00. tick
 * moves it forward one minute, rolling over hours, days and the week, and then rebuilds the
 * display pair of day name and "HH:MM" text. Every method synchronizes on the class.
 */
package com.game.mrr.util;

public class GameTime {
    /**
     * Index 0 is empty so that weekdays 1 to 7 index the name arrays directly.
     */
    private static String[] dayNames = new String[]{"", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};
    /**
     * Holds nulls until the first tick, and the setters below do not refresh it; getDisplay hands
     * out this same array, which later ticks overwrite.
     */
    private static String[] display = new String[2];
    private static short hour = 6;
    private static short minute = 0;
    private static String[] shortDayNames = new String[]{"", "ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ", "ВС"};
    private static short weekday = 1;

    public static synchronized String[] getDisplay() {
        return display;
    }

    public static synchronized int getHour() {
        return hour;
    }

    public static synchronized int getMinute() {
        return minute;
    }

    public static synchronized void tick() {
        // From weekday 7 at 23:59, the minute reaches 60 and resets, the hour reaches 24 and
        // resets to 0, and the weekday reaches 8 and wraps to 1, giving 00:00 on weekday 1.
        minute = (short) (minute + 1);
        if (minute >= 60) {
            minute = 0;
            hour = (short) (hour + 1);
        }
        // This check runs even when the minute did not roll over, so an hour set to 24 or more
        // wraps on the next tick.
        if (hour >= 24) {
            minute = 0;
            hour = 0;
            weekday = (short) (weekday + 1);
            if (weekday >= 8) {
                weekday = 1;
            }
        }
        updateDisplay();
    }

    public static synchronized String getShortDayName() {
        return shortDayNames[weekday];
    }

    /**
     * Values are narrowed to short without range checks; setWeekday needs 1 to 7 for the name
     * lookups to land on a real day.
     */
    public static synchronized void setHour(int val) {
        hour = (short) val;
    }

    public static synchronized void setMinute(int val) {
        minute = (short) val;
    }

    public static synchronized void setWeekday(int val) {
        weekday = (short) val;
    }

    private static synchronized void updateDisplay() {
        display[0] = dayNames[weekday];
        // Pads to two digits, so hour 9 and minute 5 give "09:05".
        if (hour < 10) {
            display[1] = "0" + String.valueOf(hour);
        } else {
            display[1] = String.valueOf(hour);
        }
        display[1] = display[1] + ":";
        if (minute < 10) {
            display[1] = display[1] + "0" + String.valueOf(minute);
        } else {
            display[1] = display[1] + String.valueOf(minute);
        }
    }
}
