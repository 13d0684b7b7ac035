/*
 * Application subclass for tests that gives every media data source a duration of one hour before
 * the game's own onCreate runs.
 */
package com.game.mrr;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: Robolectric's media player plays any track once told how long it is (an hour:
 * each time a looping track ends it schedules the next end twice over).
 */
public class TestGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate so it is in place for anything that method starts.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        super.onCreate();
    }
}
