/*
 * Plays one sound already loaded into a SoundPool, identified by the id the pool returned.
 */
package com.game.mrr.sound;

import android.media.SoundPool;

import com.game.mrr.callbacks.SoundEffect;
import com.game.mrr.util.AppLog;

public class SoundPoolEffect implements SoundEffect {
    SoundPool soundPool;
    int soundId;

    public SoundPoolEffect(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    public void play(int volume) {
        // Uses the same volume for both channels, priority 0, no loop and the normal rate of 1.0.
        // The pool expects volumes from 0.0 to 1.0, so an int volume of 1 is full and 0 is silent.
        this.soundPool.play(this.soundId, (float) volume, (float) volume, 0, 0, 1.0f);
    }

    /**
     * Logs when the garbage collector finalizes the effect; nothing here unloads the sound from
     * the pool.
     */
    protected void finalize() throws Throwable {
        AppLog.logInfo(SoundPoolEffect.class.getSimpleName(), "FINALIZE");
        super.finalize();
    }
}
