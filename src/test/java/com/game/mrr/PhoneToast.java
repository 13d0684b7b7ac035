/*
 * Replaces Toast.makeText with code that builds the Toast directly, sets its duration, and calls
 * setText only for a non-null text.
 */
package com.game.mrr;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's Toast.makeText, which takes a null text for a toast that gets its own view
 * (Robolectric's own throws).
 */
@Implements(Toast.class)
public class PhoneToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        if (text != null) toast.setText(text);
        return toast;
    }
}
