/*
 * Reads and writes integer settings in the "AndroidMRR" shared preferences, the same file
 * AccountService reads its server setting from.
 */
package com.game.mrr.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static int getPref(String key, Context context) {
        // A missing key reads as 0.
        return context.getSharedPreferences("AndroidMRR", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setPref(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AndroidMRR", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // apply writes to disk in the background, but the new value can be read at once within
        // this process.
        editor.apply();
    }
}
