/*
 * Hosts the game on Robolectric as a phone would. It starts a local GameServer, points the game's
 * server preference at it, answers bindService with SocketClient's binder, and turns the intents
 * the program fires into services and screens. top is the resumed screen's controller and below is
 * the stack under it. settle works through started services, finished screens and started
 * activities in a loop, and waitFor repeats settle against real time while socket threads deliver.
 * The static helpers turn screens, dialogs, popups, toasts and sent broadcasts into plain text for
 * assertions.
 */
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

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.connections.SocketClient;

import mrr.standin.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part that Robolectric leaves out: it creates the services the program starts,
 * hands SocketClient's binder to bindService, and follows the activities the program opens.
 */
public class Device {
    /**
     * Holds one instance per service class: a service is created on its first start, and later
     * starts reuse it.
     */
    public final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * The screen the program shows now; launch and settle keep it equal to top.get().
     */
    public Activity current;
    /** Intents for activities outside the game (browser, mail chooser). */
    public final java.util.List<Intent> outside = new java.util.ArrayList<>();
    /**
     * Controller of the screen in front; below holds the paused and stopped screens under it,
     * newest first, for Back.
     */
    private ActivityController<? extends Activity> top;
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    public final GameServer server = new GameServer(0);

    /** The phone, with the game's "server" setting pointed at a stand-in server on this machine. */
    public Device() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // commit writes at once, so the game reads this address when it connects; getPort gives
        // the port the server is listening on.
        app.getSharedPreferences("AndroidMRR", 0).edit().putString("server", "127.0.0.1:" + server.getPort()).commit();
        // Robolectric keeps one process for all tests and drops the main thread's pending messages
        // between them: the toast or window an earlier test left up would never be released.
        org.robolectric.util.ReflectionHelpers.setStaticField(GameNotifier.class, "toast", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(GameNotifier.class, "popupWindow", null);
        GameNotifier.dismissAll();
        // The client service is created here and registered for bindService, so every bind from
        // the program gets this instance's binder.
        SocketClient socket = Robolectric.buildService(SocketClient.class).create().get();
        services.put(SocketClient.class, socket);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketClient.class), socket.onBind(new Intent(app, SocketClient.class)));
    }

    public Activity launch() {
        // setup takes the splash screen through create, start and resume.
        top = Robolectric.buildActivity(splash.class).setup();
        current = top.get();
        return current;
    }

    /** The Home key and back to the game: the top screen stops and starts again. */
    public Activity homeAndBack() {
        // Runs the top screen's pause, stop, restart and resume callbacks in the order Android
        // uses for leaving with Home and coming back.
        top.pause().stop().restart().resume();
        return settle();
    }

    /** Runs what is due on the main thread, starts the services asked for, opens the next screen. */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Five passes, because each step can queue more work: a new screen's onCreate may start
        // services or post messages that only run on the next pass.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Service s = services.get(classOf(service));
                if (s == null) {
                    // Built with the intent that started it and keyed by its own class, so the
                    // next start of the same class finds it.
                    s = Robolectric.buildService(classOf(service).asSubclass(Service.class), service).create().get();
                    services.put(s.getClass(), s);
                }
                s.onStartCommand(service, 0, 1);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // While the front screen is finishing and opened nothing new, it is replaced by the
            // one below. The finishing screen pauses, the one below restarts and resumes, then the
            // finished screen stops and is destroyed; the revealed screen may itself have started
            // an activity.
            while (current.isFinishing() && !below.isEmpty() && next == null) {
                ActivityController<? extends Activity> done = top;
                done.pause();
                top = below.pop().restart().resume();
                done.stop().destroy();
                current = top.get();
                next = shadowOf(current).getNextStartedActivity();
            }
            // An intent with no component names no game class (a browser VIEW or a chooser), so it
            // is recorded in outside instead of launched.
            if (next != null && next.getComponent() == null) {
                outside.add(next);
                next = null;
            }
            if (next != null) {
                // The old screen pauses before the new one is set up and stops after it. It is
                // destroyed if it called finish, and otherwise kept below for Back.
                ActivityController<? extends Activity> previous = top.pause();
                top = Robolectric.buildActivity(classOf(next).asSubclass(Activity.class), next).setup();
                previous.stop();
                if (current.isFinishing()) previous.destroy();
                else below.push(previous);
                current = top.get();
            }
        }
        return current;
    }

    /**
     * Ends the session as a phone ending the process would: the server goes, what the main thread
     * still has queued runs out, and the connection is closed, so the next test starts afresh.
     */
    public void close() {
        server.stop();
        // Waits for SocketClient to notice that the server is gone before anything is torn down.
        waitFor(() -> !SocketClient.isOnline());
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        if (current != null) settle(); // the screens sent to the login form end
        if (top != null) top.pause().stop().destroy(); // the screens left end too, the fishing screen's drawing thread with them
        while (!below.isEmpty()) below.pop().destroy();
        for (Service s : services.values()) s.onDestroy(); // the game clock's timer stops
        GameNotifier.dismissAll();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Settles, with the main thread's clock following real time, until the condition holds. */
    public Activity waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10);
    }

    /** As waitFor, for steps that take longer (a bite, a fight). */
    public Activity waitFor(BooleanSupplier condition, int seconds) {
        // The deadline is in real time because the server and the socket run on real threads; the
        // 20 ms sleep gives them time to deliver between rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The failure message carries the current screen's texts, which shows where the flow
            // stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + describe(current));
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return current;
    }

    /** From the launcher: taps the title, types the name and password, taps the login button. */
    public Activity logIn(String name, String password) {
        launch().findViewById(R.id.titleimage).performClick();
        settle();
        ((TextView) current.findViewById(R.id.playerName)).setText(name);
        ((TextView) current.findViewById(R.id.playerPasswords)).setText(password);
        ((Auth) current).Auth(null);
        return settle();
    }

    /** Logs in and waits for the base screen with the player's state. */
    public Activity atBase(String name, String password) {
        logIn(name, password);
        // Money above zero is taken as the sign that the player's state has arrived.
        return waitFor(() -> current instanceof baza && PlayerState.getMoney() > 0);
    }

    /** Taps the view showing the text on top: in the latest popup or dialog while shown, else on the screen. */
    public Activity tap(String text) {
        // A text on a menu or dialog is found before the same text on the screen beneath it.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = popup() != null && popup().isShowing() ? find(popup().getContentView(), text) : null;
        if (view == null && dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) view = find(current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " on " + describe(current));
        while (!view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        if (view.isClickable()) view.performClick();
        else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int row = list.getPositionForView(view);
            list.performItemClick(view, row, list.getItemIdAtPosition(row));
        }
        return settle();
    }

    /** A finger's short tap at (x, y) on the view. */
    public Activity touch(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, as a short tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** The visible texts of every row of a list or grid, scrolled or not. */
    public static String rows(android.widget.AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        // Asks the adapter for every row, so rows scrolled out of view are included too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            describe(list.getAdapter().getView(i, null, list), out);
        return out.toString();
    }

    /** The visible view showing the text, below the given one. */
    static View find(View view, String text) {
        // Invisible and gone subtrees are skipped, and the first match in depth-first child order
        // wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest popup window: menus, tooltips, server windows. */
    public static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The visible texts of the latest dialog while it shows, else "". */
    public static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so contains and startsWith checks
        // need no null test.
        return d != null && d.isShowing() ? describe(d.getWindow().getDecorView()) : "";
    }

    /** What the program has sent to the server so far. */
    public static List<String> sent() {
        List<String> out = new ArrayList<>();
        // Only broadcasts whose action is BroadcastSender.sessionKey count, and the sent line is
        // the extra stored under that same key.
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
            if (BroadcastSender.sessionKey.equals(i.getAction())) out.add(i.getStringExtra(BroadcastSender.sessionKey));
        return out;
    }

    /** The texts of the latest toast. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        // A toast without a custom view has only its text; one with a custom view is described
        // like a screen, then trimmed.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder out = new StringBuilder();
        describe(toast.getView(), out);
        return out.toString().trim();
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

    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Each visible non-empty text becomes one line with two leading spaces, parents before
        // children; hidden subtrees add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
