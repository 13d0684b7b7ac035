package com.game.mrr;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import java.util.Timer;

/**
 * Holding the button starts a daemon timer: the first −5 comes after 500 ms, then one every 80 ms.
 * Release or a cancelled touch stops it. depthTimer is shared with HoldIncreaseListener, so only one
 * repeat runs at a time.
 */
class HoldDecreaseListener implements OnTouchListener {
	final Location location;
	final TextView depthView;

	HoldDecreaseListener(Location location, TextView depthView) {
		this.location = location;
		this.depthView = depthView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (GamePrefs.effectsEnabled) {
				this.location.soundManager.clickSound.play(GamePrefs.effectsVolume);
			}
			try {
				this.location.depthTimer.cancel();
			} catch (Exception e) {

			}
			this.location.depthTimer = new Timer(true);
			this.location.depthTimer.schedule(new DecreaseTask(this), 500, 80);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			try {
				this.location.depthTimer.cancel();
			} catch (Exception e) {

			}
		}
		// Returning false lets the button's click listener still subtract 1 on release.
		return false;
	}
}
