/*
 * Robolectric smoke test that creates each listed activity with a userinfo extra and checks that
 * its content view got at least one child. Failures, whether empty content or any Throwable thrown
 * during creation, are collected rather than thrown at once, so a single run reports every broken
 * screen. A Device is created first and closed before the one final assertion.
 */
package com.game.mrr;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenOpensWithItsLayout() {
        Device device = new Device();
        List<String> failed = new ArrayList<>();
        for (Class<? extends Activity> screen : List.of(splash.class, Auth.class, baza.class, Map.class, Location.class,
                BagMain.class, Bagpocket_1.class, Bagpocket_2.class, Bagpocket_3.class, Bagpocket_4.class,
                FishShop.class, FishSale.class, RealShop.class, NewsPaperMain.class, NewsPaperPrice.class,
                NewsPaperTour.class, NewsPaperAllrecords.class, NewsPaperMyrecords.class,
                NewsPaperPlayerInfo.class, UserPage.class, SettingsActiviti.class)) {
            try {
                android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("userinfo", "getuserinfo/Рыбак|false|1||0|0||0|_|_");
                // Only create() runs, not start or resume, so the check covers what onCreate
                // builds.
                Activity activity = Robolectric.buildActivity(screen, intent).create().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content == null || content.getChildCount() == 0) failed.add(screen.getSimpleName() + ": empty");
            } catch (Throwable e) {
                failed.add(screen.getSimpleName() + ": " + e);
            }
        }
        device.close();
        // The failure message lists each failed screen on its own line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
