/*
 * Loads every sound and music track the game uses as soon as it is built and exposes them through
 * public fields. The eight short effects share one SoundPool from a single SoundLoader, while each
 * of the three music tracks gets its own MusicPlayer. Loading runs on the calling thread, and a
 * missing or unreadable file throws from the constructor, so a partly loaded manager is never
 * returned.
 */
package com.game.mrr.sound;

import android.content.res.AssetManager;

import com.game.mrr.callbacks.Player;
import com.game.mrr.callbacks.SoundEffect;
import com.game.mrr.util.AppLog;

public class SoundManager {
    public SoundEffect breakSpinSound;
    public Player dayMusic;
    public SoundEffect dinSound;
    public SoundEffect fishSound;
    public SoundEffect clickSound;
    public SoundEffect kassaSound;
    public Player katushkaMusic;
    public SoundEffect leskaBreakSound;
    public Player nightMusic;
    public SoundEffect plushSound;
    public SoundEffect poklpoplSound;
    private AssetManager assetManager;
    private SoundLoader loader;

    public SoundManager(AssetManager assetManager) {
        this.assetManager = assetManager;
        // Construction blocks until every file below has been opened.
        loadSounds();
    }

    private void loadSounds() {
        // A single loader means all the effects below draw from the same 20-stream pool.
        this.loader = new SoundLoader(this.assetManager);
        this.clickSound = this.loader.loadSound("sound/click.mp3");
        this.dinSound = this.loader.loadSound("sound/din.mp3");
        this.breakSpinSound = this.loader.loadSound("sound/breakspin.mp3");
        this.plushSound = this.loader.loadSound("sound/plush.mp3");
        this.poklpoplSound = this.loader.loadSound("sound/poklpopl.mp3");
        this.fishSound = this.loader.loadSound("sound/fish.mp3");
        this.leskaBreakSound = this.loader.loadSound("sound/leskabreak.mp3");
        this.kassaSound = this.loader.loadSound("sound/kassa.mp3");
        this.katushkaMusic = this.loader.loadMusic("sound/katushka.mp3");
        this.dayMusic = this.loader.loadMusic("sound/day.mp3");
        this.nightMusic = this.loader.loadMusic("sound/night.mp3");
        // Records the name and id of the thread that did the loading.
        AppLog.logInfo("AudioManager", String.format("Thread name:%s, id:%s", Thread.currentThread().getName(), String.valueOf(Thread.currentThread().getId())));
    }
}
