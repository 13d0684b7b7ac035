package com.game.mrr.gui_helpers;

import android.content.Context;

import com.game.mrr.BaseGameActivity;

public class ContextChecker {
    // True when there is no context or its game activity reports itself as gone.
    public static boolean isContextGone(Context context) {
        if (context == null) {
            return true;
        }

        // Any context that is not a BaseGameActivity, such as the application context, yields
        // false.
        if (BaseGameActivity.class.isAssignableFrom(context.getClass())) {
            return ((BaseGameActivity) context).isDestroyed();
        }

        return false;
    }
}
