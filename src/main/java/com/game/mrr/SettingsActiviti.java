/*
 * Shows the preference screen from XML and points the volume keys at the music stream. On destroy
 * it reloads GamePrefs so that changed settings take effect.
 */
package com.game.mrr;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActiviti extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	protected void onDestroy() {

		GamePrefs.loadSettings(this);
		super.onDestroy();
	}

}
