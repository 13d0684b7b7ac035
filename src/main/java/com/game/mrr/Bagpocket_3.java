/*
 * Lists the fish saved in PlayerState, lets the player release one, and refreshes the list
 * afterwards. A row click opens a dialog whose button broadcasts "fishfree/" plus the row's entry.
 * The "fishfree" reply goes through onServerCommand to fishReleased, which on "ok" requests
 * "jupdate". That reply reaches updateProfile, which reparses PlayerState and rebuilds the list
 * the same way onCreate does.
 */
package com.game.mrr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bagpocket_3 extends BaseGameActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bagpocket_3);

		((ListView) findViewById(R.id.bagpocket_3_list))
				.setAdapter(new SimpleAdapter(this, getFishList(),
						R.layout.shop2row, new String[] { "name", "mass" },
						new int[] { R.id.shop2row_bigtext,
								R.id.shop2row_smolltext }));
		((ListView) findViewById(R.id.bagpocket_3_list))
				.setOnItemClickListener(new ReleaseClickListener());
		((ListView) findViewById(R.id.bagpocket_3_list)).setSelection(0);
	}

	/**
	 * Each non-null entry is read as "name.weight": the first dot-separated part becomes the
	 * upper-cased name and the second an integer weight in grams. For "pike.1250" the row shows
	 * PIKE and 1.25 with the kilogram unit, and 1250 is added to the total shown above the list.
	 * The whole entry is kept under "item" for the release request.
	 */
	private List<Map<String, ?>> getFishList() {
		List<Map<String, ?>> fish = new ArrayList<Map<String, ?>>();

		if (PlayerState.countNonNull(PlayerState.getSavedItems()) > 0) {
			int totalWeight = 0;
			String[] tank = PlayerState.getSavedItems();

			for (String one : tank) {
				if (one != null) {
					Map<String, String> item = new HashMap<String, String>();
					String[] parts = one.split("\\.");

					item.put("name", parts[0].toUpperCase());
					item.put("item", one);
					int weight = Integer.parseInt(parts[1]);
					totalWeight += weight;
					item.put("mass", getFishWeight(weight));
					fish.add(item);
				}
			}
			((TextView) findViewById(R.id.bagpocket_fishnass))
					.setText(getFishWeight(totalWeight));
			((TextView) findViewById(R.id.bagpocket3_counttext))
					.setText(String.valueOf(fish.size())
							+ getString(R.string.bag_pcs));
		} else {
			((TextView) findViewById(R.id.bagpocket_fishnass))
					.setText(getFishWeight(0));
			((TextView) findViewById(R.id.bagpocket3_counttext))
					.setText(R.string.bag_0pcs);

			// With no saved items a single placeholder row is shown; it has no "item" key, which
			// is why the click listener returns before reading one.
			Map<String, String> item = new HashMap<String, String>();

			item.put("name", getString(R.string.bag_tankisempty));
			item.put("mass", getString(R.string.bag_timetogo));
			fish.add(item);
		}

		return fish;
	}

	/**
	 * Handles the "jupdate" reply by skipping eight characters, as many as "jupdate/" has, before
	 * parsing into PlayerState. An empty player name afterwards sends a disconnect broadcast, yet
	 * the list is still rebuilt from whatever was parsed.
	 */
	private void updateProfile(String message) {
		hideWaitDialog();
		PlayerState.parseState(message.substring(8));

		if (PlayerState.getPlayerName().length() <= 0) {
			BroadcastSender.sendDisconnectBroadcast(appContext,
					getString(R.string.bag_profile_error));
		}
		((ListView) findViewById(R.id.bagpocket_3_list))
				.setAdapter(new SimpleAdapter(this, getFishList(),
						R.layout.shop2row, new String[] { "name", "mass" },
						new int[] { R.id.shop2row_bigtext,
								R.id.shop2row_smolltext }));
		((ListView) findViewById(R.id.bagpocket_3_list))
				.setOnItemClickListener(new ReleaseClickListener());
		((ListView) findViewById(R.id.bagpocket_3_list)).setSelection(0);
	}

	/**
	 * Weights above 1000 switch to kilograms as a float, so 1500 gives "1.5" and 2000 gives "2.0";
	 * exactly 1000 stays "1000" with the gram unit.
	 */
	private String getFishWeight(int w) {
		String s = "";
		String temp = getString(R.string.bag_gr);
		s = String.valueOf(w) + temp;

		if (w > 1000) {
			temp = getString(R.string.bag_kg);
			s = String.valueOf(w / 1000.0f) + temp;
		}
		return s;
	}

	private class ReleaseClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, final int position,
								long id) {

			if (PlayerState.countNonNull(PlayerState.getSavedItems()) <= 0) {
				return;
			}
			// The row holds its own item, since getFishList skips null slots.
			final Object fish = ((Map<?, ?>) adapter.getItemAtPosition(position)).get("item");
			// The dialog offers only a release button, so dismissing it sends nothing; the wait
			// dialog shown after sending stays up until fishReleased hides it.
			final AlertDialog.Builder adb = new AlertDialog.Builder(appContext);
			adb.setPositiveButton(
				R.string.bag_releasefish,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BroadcastSender.sendSessionBroadcast(appContext,
								"fishfree/" + fish);
						Bagpocket_3.this.showWaitDialog(getString(R.string.bag_released));
					}
				});
			final AlertDialog mAlertDialog = adb.create();

			mAlertDialog.setTitle(getString(R.string.bag_what_to_do));
			mAlertDialog.show();
		}
	}

	/**
	 * A result other than "ok" only closes the wait dialog; on "ok" a fresh "jupdate" is requested
	 * so the released fish leaves the list once updateProfile runs.
	 */
	private void fishReleased(String[] args) {
		hideWaitDialog();
		if (args[1].equals("ok")) {
			GameNotifier.showToast(appContext, getString(R.string.bag_fishreleased), 1500);
			showWaitDialog(getString(R.string.bag_update));
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		}
	}

	@Override
	protected void onServerCommand(String cmd, String[] args, String message) {
		if (cmd.equals("jupdate")) { // главное - обновить информацию
			updateProfile(message);
		}

		if (cmd.equals("fishfree")) { // отпустить рыбу
			fishReleased(args);
		}
	}

	/**
	 * Losing the connection returns to Auth; FLAG_ACTIVITY_CLEAR_TOP clears activities above an
	 * existing Auth instance, and finish removes this one.
	 */
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		Intent startMain = new Intent(this, Auth.class);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}
}
