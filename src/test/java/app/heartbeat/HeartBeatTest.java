/*
 * Checks the daily heartbeat bookkeeping through DefaultHeartBeatInfo on a Robolectric
 * application, then ages the stored global stamp to show that a new global heartbeat falls due
 * after a day.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
    @Test
    public void heartBeatsAreDueOncePerDayPerTagAndGlobally() {
        DefaultHeartBeatInfo info = new DefaultHeartBeatInfo(RuntimeEnvironment.getApplication());
        // On the first call neither the tag nor the global key has a stamp, so both are due.
        assertEquals(HeartBeatInfo.HeartBeatResult.COMBINED, info.getHeartBeatResult("fire-a"));
        // A new tag is due, but the global stamp was set by the previous call.
        assertEquals(HeartBeatInfo.HeartBeatResult.SDK, info.getHeartBeatResult("fire-b"));
        assertEquals(HeartBeatInfo.HeartBeatResult.NONE, info.getHeartBeatResult("fire-a"));

        // Twenty-five hours back is one hour past the window, so only the global stamp expires
        // while fire-a's stays recent.
        long dayAgo = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseAppHeartBeat", 0)
                .edit().putLong("fire-global", dayAgo).commit();
        assertEquals(HeartBeatInfo.HeartBeatResult.GLOBAL, info.getHeartBeatResult("fire-a"));
    }
}
