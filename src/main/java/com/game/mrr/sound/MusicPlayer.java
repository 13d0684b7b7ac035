/*
 * Plays one music asset in a loop through its own MediaPlayer. play prepares the player when
 * isPrepared is false and starts it unless it is already playing. stop and onCompletion stop the
 * player and clear isPrepared, because a stopped MediaPlayer must be prepared again before it can
 * start. After construction, errors are printed or logged and never reach the caller, and
 * isPlaying reports false on any exception.
 */
package com.game.mrr.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.game.mrr.callbacks.Player;

public class MusicPlayer implements Player, MediaPlayer.OnCompletionListener {
    /**
     * False means prepare() must run before the next start().
     */
    private boolean isPrepared = false;
    private MediaPlayer mediaPlayer = new MediaPlayer();

    public MusicPlayer(AssetFileDescriptor assetDescriptor) {
        this.mediaPlayer.setLooping(true);
        try {
            // The data source is the asset's byte range inside its file, given by offset and
            // length.
            this.mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
            this.mediaPlayer.setOnCompletionListener(this);
            assetDescriptor.close();
        } catch (Exception e) {
            // Any failure during setup, including a bad descriptor, comes out as this
            // RuntimeException.
            throw new RuntimeException("Невозможно загрузить звуковой файл");
        }
    }

    public void stop() {
        synchronized (this) {
            try {
                // stop() on the player is called only while it plays, so stopping an idle player
                // just clears the flag.
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                synchronized (this) {
                    this.isPrepared = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        try {
            // A call while music is already playing does nothing, so the track is not restarted.
            if (!this.mediaPlayer.isPlaying()) {
                synchronized (this) {
                    if (!this.isPrepared) {
                        this.mediaPlayer.prepare();
                    }
                    this.mediaPlayer.start();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return this.mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does the same stop-and-reset as stop() when the player reports the end of the track.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            this.mediaPlayer.stop();
            synchronized (this) {
                this.isPrepared = false;
            }
        } catch (Exception e) {
            Log.e("STOP PLAYER", String.valueOf(e.getMessage()));
        }
    }
}
