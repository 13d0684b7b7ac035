/*
 * Spinner that makes the protected onDetachedFromWindow callable as detachFromWindow, so callers
 * can run its detach cleanup on demand.
 */
package com.game.mrr.gui_helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class XSpiner extends AppCompatSpinner {

    public XSpiner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void detachFromWindow() {
        onDetachedFromWindow();
    }
}
