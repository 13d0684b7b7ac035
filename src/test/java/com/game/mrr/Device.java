package com.game.mrr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.mrr.util.connections.SocketClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the phone's part that Robolectric leaves out: it creates the services the program starts,
 * hands SocketClient's binder to bindService, and follows the activities the program opens.
 */
public class Device {
    public final Map<Class<?>, Service> services = new HashMap<>();
    public Activity current;

    public Device() {
        Application app = RuntimeEnvironment.getApplication();
        SocketClient socket = Robolectric.buildService(SocketClient.class).create().get();
        services.put(SocketClient.class, socket);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketClient.class), socket.onBind(new Intent(app, SocketClient.class)));
    }

    public Activity launch() {
        current = Robolectric.buildActivity(splash.class).setup().get();
        return current;
    }

    /** Runs what is due on the main thread, starts the services asked for, opens the next screen. */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Service s = services.get(classOf(service));
                if (s == null) {
                    s = Robolectric.buildService(classOf(service).asSubclass(Service.class), service).create().get();
                    services.put(s.getClass(), s);
                }
                s.onStartCommand(service, 0, 1);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup().get();
            }
        }
        return current;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen's name and every visible text on it, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
