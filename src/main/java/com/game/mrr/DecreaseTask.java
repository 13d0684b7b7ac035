/*
 * Each tick of HoldDecreaseListener's repeating timer asks its Location to lower the depth by five
 * and show it again.
 */
package com.game.mrr;

import java.util.TimerTask;

class DecreaseTask extends TimerTask {
	private final HoldDecreaseListener holdDecreaseListener;

	DecreaseTask(HoldDecreaseListener listener) {
		this.holdDecreaseListener = listener;
	}

	@Override
	public void run() {
		this.holdDecreaseListener.location
				.decreaseByFive(this.holdDecreaseListener.depthView);
	}
}
