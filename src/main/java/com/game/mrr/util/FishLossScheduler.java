/*
 * Decides when a fish is hooked whether it will get away. If it will, the registered callback runs
 * once after a random delay on a single shared Timer. The hold index rises with the hook's base
 * value and falls with the time factor. The callback must be set before the timer fires, and
 * clearCallback or cancelTimer stop a pending loss from acting.
 */
package com.game.mrr.util;

import com.game.mrr.callbacks.Task;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FishLossScheduler {
	private static Timer timer;
	/**
	 * Takes milliseconds and truncates them to whole seconds. Longer times give a bigger factor,
	 * which lowers the hold index; 45000 ms gives 45 s and factor 5.
	 */
	private static int timeFactor(int time) {
		time /= 1000;
		
		if (time < 1)
			return 2;
		if (time >= 1 & time <10)
			return 3;
		if (time >= 10 & time <30)
			return 4;
		if (time >= 30 & time <80)
			return 5;
		if (time >= 80 & time <150)
			return 6;
		if (time >= 150)
			return 10;
		
		return 0;
		
	}
	
	/**
	 * Shared by all schedules, so whichever callback is set when the timer fires is the one that
	 * runs.
	 */
	private static Task callback;
	
	/**
	 * Names are matched exactly, and an unknown name gives 0.
	 */
	private static int lureBase(String lure) {
		if (lure.equals("Bait Holder"))
			return 35;
		if (lure.equals("Wide Gap"))
			return 40;
		if (lure.equals("Worm X Strong"))
			return 43;
		if (lure.equals("Takara 2002"))
			return 46;
		if (lure.equals("Takara 2007"))
			return 50;
		if (lure.equals("Fider"))
			return 43;
		if (lure.equals("Fider 2"))
			return 46;
		if (lure.equals("Fider 3"))
			return 50;
		
		return 0;
	}
	
	public static void clearCallback() {
		callback = null;
	}

	public static void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public static void setCallback(Task callback) {
		FishLossScheduler.callback = callback;
	}
	
	public static void schedule(String lureName, int lureTime, Random rand) {
		// Example: "Wide Gap" with 12000 ms gives 49 + 40 - 4 = 85, so a roll of 85..100 loses
		// the fish (16%).
		int holdIndex = 49 + lureBase(lureName) - timeFactor(lureTime);
		System.out.println(rand);
		System.out.println(holdIndex);
		// A roll below the hold index means no loss is scheduled
		if (rand.nextInt(100) + 1 < holdIndex) {
			return;
		}
		
		// A loss still pending is replaced, so its timer cannot cancel this one when it fires.
		cancelTimer();
		timer = new Timer();
		// The delay is 3000..9900 ms in 100 ms steps.
		int time = (rand.nextInt(70) + 30) * 100;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (callback != null)
						callback.run();
					
				} catch (Exception exc) {
				}
				// Runs even when the callback throws, because that exception is caught. The
				// finished timer then cancels itself and clears the shared field.
				cancelTimer();
			}
		}, time);
	}
}
