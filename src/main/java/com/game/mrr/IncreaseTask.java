package com.game.mrr;

import java.util.TimerTask;

/**
 * Runs on the timer thread. increaseByFive posts the change to the handler.
 */
class IncreaseTask extends TimerTask {
	private final HoldIncreaseListener holdIncreaseListener;

	IncreaseTask(HoldIncreaseListener incl) {
		this.holdIncreaseListener = incl;
	}

	@Override
	public void run() {
		this.holdIncreaseListener.Location
				.increaseByFive(this.holdIncreaseListener.fisheye);
	}
}
