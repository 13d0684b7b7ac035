/*
 * Shadow for TabActivity that returns the TabHost found in the content view under
 * android.R.id.tabhost, and that host's TabWidget, so tests work with the tabs the layout actually
 * built.
 */
package com.game.mrr;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The phone's TabActivity: its tab host is the one in the content view (Robolectric's own shadow
 * hands out an empty one).
 */
@Implements(TabActivity.class)
public class PhoneTabActivity extends ShadowActivityGroup {
    @RealObject
    private TabActivity activity;

    @Implementation
    protected TabHost getTabHost() {
        // Returns null when the layout has no view with that id, and getTabWidget then throws a
        // NullPointerException.
        return activity.findViewById(android.R.id.tabhost);
    }

    @Implementation
    protected TabWidget getTabWidget() {
        return getTabHost().getTabWidget();
    }
}
