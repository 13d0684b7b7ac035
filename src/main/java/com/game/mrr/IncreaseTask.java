/*
 * Each tick of HoldIncreaseListener's repeating timer asks its Location to raise the depth by five
 * and show it again.
 */
package com.game.mrr;

import java.util.TimerTask;

class IncreaseTask extends TimerTask {
	private final HoldIncreaseListener holdIncreaseListener;

	IncreaseTask(HoldIncreaseListener listener) {
		this.holdIncreaseListener = listener;
	}

	@Override
	public void run() {
		this.holdIncreaseListener.location
				.increaseByFive(this.holdIncreaseListener.depthView);
	}
}
