/*
 * Checks FishLossScheduler with seeded Random values: the two short fights are held, and the long
 * one leads to exactly one callback about 3.4 s later.
 */
package com.game.mrr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class FishLossSchedulerTest {
    @Test
    public void aRollAtTheHooksIndexOrAboveLosesTheFishThreeToTenSecondsLater() throws InterruptedException {
        AtomicInteger lost = new AtomicInteger();
        FishLossScheduler.setCallback(lost::incrementAndGet);
        FishLossScheduler.schedule("Bait Holder", 0, new Random(187)); // roll 78, index 49+35-2 = 82: held
        FishLossScheduler.schedule("Takara 2007", 0, new Random(49)); // roll 95, index 97: held
        long start = System.currentTimeMillis();
        FishLossScheduler.schedule("Bait Holder", 150000, new Random(187)); // a long fight: index 74, lost after 3.4 s
        // Sleeps 3 s to prove nothing fires early, then polls every 20 ms until 10 s after the
        // start.
        Thread.sleep(3000);
        assertEquals(0, lost.get());
        while (lost.get() == 0 && System.currentTimeMillis() - start < 10000) Thread.sleep(20);
        assertEquals(1, lost.get());
        // The loss must land at 3400 ms, give or take 300.
        assertEquals(3400, System.currentTimeMillis() - start, 300);
        // The callback is set on the class, so it is cleared so that later tests start without it.
        FishLossScheduler.clearCallback();
    }
}
