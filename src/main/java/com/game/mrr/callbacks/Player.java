/*
 * Start, stop and query control for music; MusicPlayer implements it on top of MediaPlayer.
 */
package com.game.mrr.callbacks;

public interface Player {
    void stop();
    void play();
    boolean isPlaying();
}
