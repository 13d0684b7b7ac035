/*
 * Shows the entries of PlayerState's sumka list and lets the player use or drop one. A row click
 * opens a dialog that broadcasts "use/<name>" or, after a second yes/no confirmation,
 * "removeitem/<name>". The replies go through onServerCommand to useResult or itemRemovedResult. A
 * successful one requests "jupdate", whose reply makes updateProfile reparse PlayerState and
 * rebuild the list.
 */
package com.game.mrr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bagpocket_4 extends BaseGameActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bagpocket_4);

		((ListView) findViewById(R.id.bagpocket_4_list)).setAdapter(new SimpleAdapter(
			this,
			getSumkaList(),
			R.layout.shop2row,
			new String[] { "name", "discription" },
			new int[] { R.id.shop2row_bigtext, R.id.shop2row_smolltext }
		));
		((ListView) findViewById(R.id.bagpocket_4_list)).setSelection(0);
		((ListView) findViewById(R.id.bagpocket_4_list)).setOnItemClickListener(itemClickListener);
	}

	/**
	 * Initialized when the activity object is constructed, before onCreate runs, so onCreate and
	 * updateProfile both attach this one listener instance.
	 */
	UseItemClickListener itemClickListener = new UseItemClickListener();

	/**
	 * Each non-null entry becomes a row showing the entry text as its name with an empty second
	 * line; that "name" value is exactly what the use and drop requests send. With no entries, one
	 * placeholder row is shown instead, and the click listener returns before acting on it.
	 */
	private List<Map<String, ?>> getSumkaList() {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

		if (PlayerState.countNonNull(PlayerState.getSumkaItems()) > 0) {
			for (String one : PlayerState.getSumkaItems()) {
				if (one != null) {
					Map<String, String> item = new HashMap<String, String>();

					item.put("name", one);
					item.put("discription", "");
					rows.add(item);
				}
			}
		} else {
			Map<String, String> item = new HashMap<String, String>();

			item.put("name", getString(R.string.bag_is_empty));
			item.put("discription", "");
			rows.add(item);
		}
		return rows;
	}

	/**
	 * Same "jupdate" handling as the fish bag screen: eight characters, the length of "jupdate/",
	 * are skipped before parsing. An empty player name sends a disconnect broadcast, and the list
	 * is rebuilt either way.
	 */
	private void updateProfile(String message) {
		hideWaitDialog();
		PlayerState.parseState(message.substring(8));

		if (PlayerState.getPlayerName().length() <= 0) {
			BroadcastSender.sendDisconnectBroadcast(appContext,
					getString(R.string.bag_updateerror));
		}
		((ListView) findViewById(R.id.bagpocket_4_list)).setAdapter(new SimpleAdapter(
			this,
			getSumkaList(),
			R.layout.shop2row,
			new String[] { "name", "discription" },
			new int[] { R.id.shop2row_bigtext, R.id.shop2row_smolltext }
		));
		((ListView) findViewById(R.id.bagpocket_4_list)).setSelection(0);
		((ListView) findViewById(R.id.bagpocket_4_list)).setOnItemClickListener(itemClickListener);
	}

	/**
	 * Only "ok" gets a toast and a refresh; any other result just closes the wait dialog.
	 */
	private void itemRemovedResult(String result) {
		hideWaitDialog();
		if (result.equals("ok")) {
			GameNotifier.showToast(this, getString(R.string.bag_isdone), 1500);
			showWaitDialog(getString(R.string.bag_update));
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		}
	}

	/**
	 * Unlike removal, a result other than "ok" shows a failure toast, while "ok" refreshes through
	 * "jupdate".
	 */
	private void useResult(String result) {
		hideWaitDialog();
		if (result.equals("ok")) {
			GameNotifier.showToast(this, getString(R.string.bag_isdone), 1500);
			showWaitDialog(getString(R.string.bag_update));
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		}
		else GameNotifier.showToast(this, getString(R.string.bag_notwork), 1500);
	}

	@Override
	public void onServerCommand(String cmd, String[] args, String message) {
		if (cmd.equals("jupdate")) { // главное - обновить информацию
			updateProfile(message);
		}

		// args[1] carries the result word, so the reply must split into at least two parts.
		if (cmd.equals("use")) {
			useResult(args[1]);
		}

		if (cmd.equals("removeitem")) {
			itemRemovedResult(args[1]);
		}
	}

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

	private class UseItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The dialog buttons read this field when pressed rather than a captured copy, so they act
		 * on whichever row was clicked last.
		 */
		HashMap<String, String> currItem;

		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View view,
				int position,
				long id
		) {
			// The click sound plays even for the placeholder row, since the empty check comes
			// after it.
			if (GamePrefs.effectsEnabled) {
				soundManager.clickSound.play(GamePrefs.effectsVolume);
			}

			if (PlayerState.countNonNull(PlayerState.getSumkaItems()) <= 0) {
				return;
			}

			currItem = (HashMap<String, String>) parent.getItemAtPosition(position);

			final AlertDialog.Builder adb = new AlertDialog.Builder(appContext);

			adb.setPositiveButton(
				R.string.bag_use,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BroadcastSender.sendSessionBroadcast(appContext, "use/" + currItem.get("name"));
						showWaitDialog(getString(R.string.bag_use2));
					}
				}
			);

			// Dropping takes two steps: this button only opens a confirmation dialog. Only that
			// dialog's yes button sends the removal request, and no closes it without sending.
			adb.setNegativeButton(
				getString(R.string.bag_drop),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(appContext);
						alt_bld.setTitle("Вы уверены?");
						alt_bld.setPositiveButton(
							"Да",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									BroadcastSender.sendSessionBroadcast(appContext, "removeitem/" + currItem.get("name"));
									showWaitDialog("Ищу урну.");
								}
							}
						);
						alt_bld.setNegativeButton(
							"Нет",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}
						);
						alt_bld.create().show();
					}
				}
			);
			final AlertDialog alert = adb.create();

			alert.setTitle(currItem.get("name"));
			alert.show();
		}
	}
}
