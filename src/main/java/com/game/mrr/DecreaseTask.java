package com.game.mrr;

import java.util.TimerTask;

/**
 * Runs on the timer thread. decreaseByFive posts the change to the handler.
 */
class DecreaseTask extends TimerTask {
	private final HoldDecreaseListener holdDecreaseListener;

	DecreaseTask(HoldDecreaseListener decl) {
		this.holdDecreaseListener = decl;
	}

	@Override
	public void run() {
		this.holdDecreaseListener.Location
				.decreaseByFive(this.holdDecreaseListener.fisheye);
	}
}
