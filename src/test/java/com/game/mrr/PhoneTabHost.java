/*
 * Shadows that let tabs run their real content. Spec registers TabSpec with no method replaced.
 * Activities keeps one ActivityController per tab id. startActivity builds a tab's activity on
 * first use, pauses the previously resumed tab, resumes the chosen one and returns its window.
 * getActivity and getCurrentActivity read from that map and from the resumed controller.
 * dispatchDestroy stops and destroys every started tab and forgets them all.
 */
package com.game.mrr;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's TabHost and TabSpec: their own code runs (Robolectric's shadows only keep a list). */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** The phone's LocalActivityManager: starts a tab's activity in the tab (Robolectric's ActivityThread cannot). */
    @Implements(LocalActivityManager.class)
    public static class Activities {
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // A tab id that is started again reuses its controller, so each tab's activity is
            // created only once and keeps its state between switches.
            ActivityController<? extends Activity> c = started.get(id);
            if (c == null) {
                // The class comes from the intent's explicit component; an intent without one
                // throws a NullPointerException here.
                c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .create().start().postCreate(null);
                started.put(id, c);
            }
            // Re-selecting the tab that is already resumed changes nothing. Switching pauses the
            // old activity before resuming the new one.
            if (resumed != c) {
                if (resumed != null) resumed.pause();
                resumed = c.resume();
            }
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Gives null for an id that was never started.
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return resumed == null ? null : resumed.get();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (resumed != null) resumed.pause();
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : started.values()) c.stop().destroy();
            started.clear();
            resumed = null;
        }
    }
}
