package com.game.mrr;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: Robolectric's media player plays any track once told how long it is.
 */
public class TestGameApplication extends GameApplication {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
