/*
 * A short sound played on demand; SoundPoolEffect implements it on top of a shared SoundPool.
 */
package com.game.mrr.callbacks;

public interface SoundEffect {
    // Plays the sound once at the given volume.
    void play(int volume);
}
