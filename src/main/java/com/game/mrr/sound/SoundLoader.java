/*
 * Opens audio assets by path and wraps them for the game. Music becomes a MusicPlayer with its own
 * MediaPlayer, while short sounds are loaded into one SoundPool shared by every SoundPoolEffect
 * this loader creates. Any failure becomes a RuntimeException.
 */
package com.game.mrr.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.game.mrr.callbacks.Player;
import com.game.mrr.callbacks.SoundEffect;

public class SoundLoader {
    AssetManager assets;
    SoundPool soundPool;

    public SoundLoader(AssetManager assets) {
        this.assets = assets;
        // One pool serves every effect from this loader, with at most 20 streams playing at once
        // on the music stream.
        this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    public Player loadMusic(String file) {
        try {
            // openFd works only for assets stored uncompressed in the package; otherwise it throws
            // and loading the music fails.
            AssetFileDescriptor assetDescriptor = this.assets.openFd(file);
            return new MusicPlayer(assetDescriptor);
        } catch (Exception e) {
            throw new RuntimeException(("РќРµРІРѕР·РјРѕР¶РЅРѕ Р·Р°РіСЂСѓР·РёС‚СЊ РјСѓР·С‹РєСѓ - " + file));
        }
    }

    public SoundEffect loadSound(String file) {
        try {
            AssetFileDescriptor descriptor = this.assets.openFd(file);
            // Priority 0. SoundPool.load returns the sound id at once and keeps decoding in the
            // background.
            int soundId = this.soundPool.load(descriptor, 0);
            descriptor.close();
            return new SoundPoolEffect(this.soundPool, soundId);
        } catch (Exception e) {
            throw new RuntimeException(("Невозможно загрузить звук - " + file));
        }
    }
}
