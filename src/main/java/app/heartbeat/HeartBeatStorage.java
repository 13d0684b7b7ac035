/*
 * Decides whether a heartbeat is due by comparing the caller's timestamp with the one last stored
 * under a key, and stores the new time whenever it answers yes. One instance is kept per process,
 * and the first Context passed in is the one whose preferences are used.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in SharedPreferences when each heartbeat was last sent: at most one a day for each
 * SDK tag and one a day globally.
 */
class HeartBeatStorage {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL = "fire-global";

    private static HeartBeatStorage instance;

    private final SharedPreferences preferences;

    private HeartBeatStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatStorage(context);
        }
        return instance;
    }

    synchronized boolean shouldSendSdkHeartBeat(String heartBeatTag, long millis) {
        return isDue(heartBeatTag, millis);
    }

    synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        return isDue(GLOBAL, millis);
    }

    /**
     * This is a check-and-set step, so a true answer also uses up the day. For example, with a
     * stamp at t, asking at t plus 23 h gives false and keeps t, while asking at t plus 25 h
     * restamps and gives true. A time earlier than the stamp also counts as not due. The
     * synchronized callers keep the read and the write together.
     */
    private boolean isDue(String key, long millis) {
        if (preferences.contains(key) && millis - preferences.getLong(key, -1) < ONE_DAY) {
            return false;
        }
        preferences.edit().putLong(key, millis).apply();
        return true;
    }
}
