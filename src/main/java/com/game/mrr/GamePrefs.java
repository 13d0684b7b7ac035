/*
 * Holds account, session and display settings as static fields shared across the app, and loads or
 * saves them through SharedPreferences. Display settings come from the default preferences, the
 * account from the AndroidMRR file, and the food list and energy level from the BIONEED file,
 * which are handed to and read from EnergyBar. The load and save methods are synchronized on the
 * class, so they never interleave with each other, and the saves use apply, which writes in the
 * background.
 */
package com.game.mrr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.game.mrr.fishing.EnergyBar;

import java.util.ArrayList;
import java.util.List;

public class GamePrefs {

    /**
     * Empty until loadAccount fills it; saveAccount writes it back.
     */
    public static String playerName = "";
    public static String playerPassword = "";
    public static String passwordHash = "";
    public static boolean isModerator = false;
    public static boolean loggedIn = false;
    public static boolean stealthOn = false;

    public static String locationPath = "";
    public static String locationName = "";

    public static long tapTimeout = 200;

    public static boolean dragCursor = true;

    public static int effectsVolume = 1;
    public static boolean chatEnterSends = true;

    public static boolean effectsEnabled = false;
    public static boolean vibroEnabled = false;
    public static boolean runStringEnabled = true;

    public static boolean backlightEnabled = false;
    public static boolean ehoAnimate = true;
    public static boolean circleAnimation = true;

    public static boolean smoothEnabled = false;

    public static boolean musicEnabled = true;

    /**
     * The stored string holds entries joined by "$", each entry made of two fields joined by "#".
     * For example, bread#5$fish#3$ gives two entries, and the trailing empty piece is skipped. An
     * empty string leaves EnergyBar's food list unchanged.
     */
    public static synchronized void loadEatList(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("BIONEED", Context.MODE_PRIVATE);
        String array = sharedPref.getString("EATARRAY", "");
        if (array.length() == 0) {
            return;
        }
        List<String> list = new ArrayList<String>();
        // The escape is needed because an unescaped $ in a regex means end of input.
        String[] items = array.split("\\$");
        for (String item : items) {
            if (item.length() == 0) {
                continue;
            }
            // Drops entries that do not split into exactly two parts on "#".
            if (item.split("#").length != 2) {
                continue;
            }
            list.add(item);
        }
        EnergyBar.setFoods(list);
    }

    public static synchronized void loadSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // loadSettings has its own defaults, which can differ from the field initializers: with
        // nothing stored, chatEnterSends becomes false and effectsEnabled becomes true.
        chatEnterSends = sharedPref.getBoolean("CHAT_SEND_TOENTER", false);
        effectsEnabled = sharedPref.getBoolean("isEffects", true);
        vibroEnabled = sharedPref.getBoolean("VIBRO", false);
        runStringEnabled = sharedPref.getBoolean("RUNSTRING", true);
        backlightEnabled = sharedPref.getBoolean("BACKLIGHT", false);
        ehoAnimate = sharedPref.getBoolean("EHOANIMATE", true);
        circleAnimation = sharedPref.getBoolean("CIRCLANIMATION", true);
        musicEnabled = sharedPref.getBoolean("isMusik", true);
        smoothEnabled = sharedPref.getBoolean("smooth", false);
    }

    public static synchronized void loadHunger(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("BIONEED", Context.MODE_PRIVATE);
        // Defaults to 20 when no level has been saved.
        float hungry = sharedPref.getFloat("HUNGRY", 20);
        EnergyBar.setEnergy(hungry);
    }

    public static synchronized void loadAccount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("AndroidMRR", Context.MODE_PRIVATE);
        playerName = sharedPref.getString("plname", "");
        playerPassword = sharedPref.getString("plpass", "");
    }

    public static synchronized void saveAccount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("AndroidMRR", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putString("plname", playerName);
        ed.putString("plpass", playerPassword);
        ed.apply();
    }

    /**
     * Writes entries back in the format loadEatList reads, each followed by "$", leaving out
     * entries that do not split into two parts on "#". An empty food list stores an empty string,
     * which loadEatList ignores.
     */
    public static synchronized void saveEatList(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("BIONEED", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        StringBuilder builder = new StringBuilder();
        if (EnergyBar.getFoodCount() != 0) {
            for (String message : EnergyBar.getFoods()) {
                if (message.split("#").length != 2) {
                    continue;
                }
                builder.append(message).append("$");
            }
        }
        ed.putString("EATARRAY", builder.toString());
        ed.apply();
    }

    public static synchronized void saveHunger(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("BIONEED", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.putFloat("HUNGRY", EnergyBar.getEnergy());
        ed.apply();
    }
}
