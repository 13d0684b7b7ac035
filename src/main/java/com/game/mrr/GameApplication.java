/*
 * An Application subclass that keeps the application context in a static field for global access
 * and creates one SoundManager from the assets. It also logs low-memory events and the process
 * moving to the foreground or background.
 */
package com.game.mrr;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.game.mrr.sound.SoundManager;
import com.game.mrr.util.AppLog;

public class GameApplication extends Application implements LifecycleObserver {
	
	/**
	 * Set in onCreate, so getAppContext returns null before the application is created.
	 */
	private static Context appContext;
	private SoundManager soundManager;
	
	public static Context getAppContext() {return appContext;}
	private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	}
	
	public SoundManager getSoundManager() { return soundManager; }
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// Чекаем хранилище
		isExternalStorageMounted();
		// The observer is attached to the process lifecycle, so ON_START and ON_STOP fire when the
		// whole app enters or leaves the foreground, not for each activity.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		soundManager = new SoundManager(getAssets());
	}
	
	@Override
	public void onLowMemory() {
		AppLog.logWarning("APPLICATION ERROR", "LOW MEMORY");
		super.onLowMemory();
	}
	
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	void onStarted() { AppLog.logInfo("APPLICATION", "FOREGROUND"); }
	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	void onStopped() { AppLog.logInfo("APPLICATION", "BACKGROUND"); }
	
}
