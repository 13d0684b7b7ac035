/*
 * Walks the game from the splash screen through login to the base, printing each screen's
 * description, the login toast and the money. It checks nothing.
 */
package com.game.mrr;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program from its launcher under Robolectric, with the stand-in game server, logs in
 * and prints what each screen it reaches shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        Device device = new Device();
        Activity splash = device.launch();
        System.out.print(Device.describe(splash));
        // Tapping the title image leaves the splash screen; settle returns the screen reached.
        splash.findViewById(R.id.titleimage).performClick();
        System.out.print(Device.describe(device.settle()));
        device.atBase("Рыбак", "1234");
        System.out.println("toast: " + Device.toast());
        long tick = System.currentTimeMillis() + 4000; // the clock moves on TimeService's tick
        // The base screen is printed only after four seconds, so it shows the clock after a tick.
        System.out.print(Device.describe(device.waitFor(() -> System.currentTimeMillis() > tick)));
        System.out.println("money: " + PlayerState.getMoney());
        device.close();
    }
}
