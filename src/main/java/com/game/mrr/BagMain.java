/*
 * Bag screen: a full-screen tab host with four pocket tabs, each showing its own Bagpocket
 * activity behind an image-only indicator. onCreate sets up the window, takes the shared
 * SoundManager and starts LoadTabsTask. That task builds the tab specs in onPreExecute while a
 * progress dialog shows, then adds them to the tab host in onPostExecute. Switching tabs plays a
 * click sound when effects are on.
 */
package com.game.mrr;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.game.mrr.util.AppLog;
import com.game.mrr.gui_helpers.ProgressDialog;
import com.game.mrr.sound.SoundManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class BagMain extends TabActivity {
	// TabHost
	private TabHost tabHost;
	/**
	 * Set to this in onCreate before LoadTabsTask runs, because the task's onPreExecute needs it
	 * for the dialog, indicators and intents.
	 */
	private Context context;
	protected SoundManager soundManager;

	/**
	 * Inflates customtab with no parent, which is why InflateParams is suppressed, and puts the
	 * given drawable in its image view.
	 */
	private static View createTabView(Context context, int drawable) {
		final View tabview = LayoutInflater.from(context).inflate(R.layout.customtab, null);
		final ImageView image = (ImageView) tabview.findViewById(R.id.customtab_image);
		image.setImageResource(drawable);
		return tabview;
	}

	@Override
	protected void finalize() throws Throwable {
		AppLog.logInfo(this.getClass().getSimpleName(), "FINALIZE");
		super.finalize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bag_main);
		context = this;
		soundManager = ((GameApplication) getApplication()).getSoundManager();
		tabHost = getTabHost();
		tabHost.setup();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The click sound plays at the stored effects volume, and only when effects are
				// enabled.
				if (GamePrefs.effectsEnabled) {
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				}
			}
		});
		// Runs only after context, soundManager and tabHost are set, since the task's callbacks
		// use them.
		new LoadTabsTask().execute();
	}

	@Override
	protected void onDestroy() {
		// Removes all tabs before the activity is torn down.
		tabHost.clearAllTabs();
		super.onDestroy();
	}

	/**
	 * The work happens in the main-thread callbacks: specs are built in onPreExecute,
	 * doInBackground returns null, and onPostExecute adds the specs.
	 */
	private class LoadTabsTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		List<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();

		@Override
		protected String doInBackground(String... strings) {
			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			// Tabs are added in list order, so pocket 1 comes first; the dialog is dismissed if it
			// was shown, and the list is then cleared.
			for (TabHost.TabSpec tabSpec : tabSpecs) {
				tabHost.addTab(tabSpec);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			tabSpecs.clear();
			super.onPostExecute(string);
		}

		@Override
		protected void onPreExecute() {
			// Shown before the four specs are built; the tab tags "1" to "4" match the pocket
			// numbers.
			progressDialog = ProgressDialog.show(context, getString(R.string.Wait), getString(R.string.Loading));
			// Pocket 1
			TabHost.TabSpec pocket1 = tabHost
					.newTabSpec("1")
					.setIndicator(createTabView(context, R.drawable.tabimage1))
					.setContent(
							new Intent().setClass(context, Bagpocket_1.class));
			tabSpecs.add(pocket1);
			// Pocket 2
			TabHost.TabSpec pocket2 = tabHost
					.newTabSpec("2")
					.setIndicator(createTabView(context, R.drawable.tabimage2))
					.setContent(
							new Intent().setClass(context, Bagpocket_2.class));
			tabSpecs.add(pocket2);
			// Pocket 3
			TabHost.TabSpec pocket3 = tabHost
					.newTabSpec("3")
					.setIndicator(createTabView(context, R.drawable.tabimage3))
					.setContent(
							new Intent().setClass(context, Bagpocket_3.class));
			tabSpecs.add(pocket3);
			// Pocket 4
			TabHost.TabSpec pocket4 = tabHost
					.newTabSpec("4")
					.setIndicator(createTabView(context, R.drawable.tabimage4))
					.setContent(
							new Intent().setClass(context, Bagpocket_4.class));
			tabSpecs.add(pocket4);
			super.onPreExecute();
		}
	}
}
