/*
 * Lists tournaments from the server, shows details for a chosen tournament, and lets the player
 * view its entrants or sign up. onCreate sends "gettourheaders". Each reply reaches
 * onServerCommand, which routes it by key to a handler that hides the wait dialog and updates the
 * screen. Clicking a row stores tourId and tourName, and the later "gettourinfo", "tourplayers"
 * and "register" requests and the sign-up toast all read them. A registered receiver keeps the
 * clock and day name current while the screen lives.
 */
package com.game.mrr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPaperTour extends BaseGameActivity {
	/**
	 * Redraws the clock from GameTime.getDisplay(), with index 0 going to the day-name field and
	 * index 1 to the time field. Each view is null-checked, so a layout lacking one still works.
	 */
	BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		/** Обновление времени и дня */

		@Override
		public void onReceive(Context brContext, Intent intent) {
			TextView t = (TextView) findViewById(R.id.Timefield);
			TextView t2 = (TextView) findViewById(R.id.dayname);
			if (t != null) {
				t.setText(GameTime.getDisplay()[1]);
			}
			if (t2 != null) {
				t2.setText(GameTime.getDisplay()[0]);
			}
		}
	};

	/**
	 * Raw header rows in server order, each '#'-separated as id, name, entrant count and start.
	 * List positions index straight into it.
	 */
	List<String> tourRows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper_tour);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
		showWaitDialog("Обновление");
		BroadcastSender.sendSessionBroadcast(appContext, "gettourheaders");

	}

	/**
	 * A closed connection ends this screen and returns to Auth, clearing the activities above it.
	 */
	@Override
	protected void onConnectionClosed(String msg) {
		hideWaitDialog();
		Intent intent = new Intent(this, Auth.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Each key is checked in turn, and a key matching none of them is ignored.
	 */
	@Override
	protected void onServerCommand(String key, String[] args, String msg) {

		if (key.equals("jupdate")) {
			handleUpdate(msg);
		}
		if (key.equals("gettourheaders")) {
			handleTourHeaders(args);
		}
		if (key.equals("gettourinfo")) {
			handleTourInfo(args);
		}
		if (key.equals("tourplayers")) {
			handleTourPlayers(args);
		}
		if (key.equals("register")) {
			handleRegisterResult(args);
		}

	}

	public void toBack(View b) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered. The exception is swallowed
		// so that super.onDestroy still runs.
		try {
			unregisterReceiver(timeReceiver);
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	private void handleUpdate(String msg) {
		hideWaitDialog();
		// Drops the first 8 characters of the message before parsing player state. An empty player
		// name afterwards counts as a failed update and sends a disconnect broadcast.
		PlayerState.parseState(msg.substring(8));
		if (PlayerState.getPlayerName().length() <= 0) {
			BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
		}
	}

	private void handleTourHeaders(String[] pA) {
		hideWaitDialog();
		// "notour" in the first argument means there is nothing to list, so tourRows and the list
		// stay as they are.
		if (pA[1].equals("notour")) {
			return;
		}

		// Appends every argument except the "gettourheaders" token and strings of one character or
		// less, which drops empty entries. tourRows is not cleared, so a second reply adds to the
		// rows already held.
		for (String s : pA) {
			if (!s.equals("gettourheaders") && s.length() > 1)
				tourRows.add(s);
		}
		showTourList();
	}

	private void handleTourInfo(String[] pA) {
		hideWaitDialog();
		if (pA[1].equals("noinfo")) {
			return;
		}
		// The info argument is '#'-separated as arbiter, start, end and description, and these
		// fill the dialog's labels in that order.
		String[] info = pA[1].split("\\#");
		showTourInfoDialog("Арбитр:" + info[0], "Начало: " + info[1], "Окончание: " + info[2], info[3]);
	}

	private void handleTourPlayers(String[] pA) {
		hideWaitDialog();
		StringBuilder sb = new StringBuilder();
		// Only an "ok" status is shown. Entrant names start at index 2 and are joined one per line
		// with CRLF, and empty entries are skipped.
		if (!pA[1].equals("ok")) {
			return;
		}

		for (int t = 2; t < pA.length; t++) {
			if (pA[t].length() > 0) {
				sb.append(pA[t]);
				sb.append("\r\n");
			}
		}

		// If no names were collected, a fixed notice is shown instead of an empty dialog.
		if (sb.length() == 0) {
			sb = new StringBuilder("Записавшихся нет");
		}
		showUsersDialog(sb.toString());
	}

	private void handleRegisterResult(String[] pA) {
		hideWaitDialog();
		// Any reply other than "not possible" is treated as success. The toast names the
		// tournament saved by the last row click.
		if (pA[1].equals("not possible")) {
			GameNotifier.showToast(this,
					"Запись не возможна. Видимо, турнир начался, либо вы уже записаны.", 1500);
		} else {
			GameNotifier.showToast(this, "Поздравляем. Вы записались на турнир " + tourName, 1500);
		}
	}

	String tourId = "", tourName = "";

	private void showTourList() {

		ListView lv = (ListView) findViewById(R.id.newspaper_tour_list);
		// buildTourItems makes one map per tourRows entry in order, so the adapter position equals
		// the tourRows index that the click handler reads.
		List<Map<String, ?>> list = buildTourItems();
		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.news3row, new String[] { "name",
				"count", "date" }, new int[] { R.id.news3row_bigtext,
				R.id.news3row_smolltext, R.id.news3row_smolltext2 });
		lv.setAdapter(sa);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (GamePrefs.effectsEnabled)
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				showWaitDialog("Подождите");
				// For a row "17#Cup#5#10:00", this stores tourId "17" and tourName "Cup" before
				// asking for that tournament's info.
				tourId = tourRows.get(pos).split("\\#")[0];
				tourName = tourRows.get(pos).split("\\#")[1];

				String command = "gettourinfo/" + tourId;
				BroadcastSender.sendSessionBroadcast(appContext, command);

			}
		});
	}

	Dialog dialog;

	private void showTourInfoDialog(String arbitr, String start, String end, String mess) {
		// The dialog is kept in a field. Both button listeners read tourId when clicked, so they
		// act on the tournament picked last.
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.tour_registr);
		dialog.setTitle("Описание турнира");

		((TextView) dialog.findViewById(R.id.tour_register_name)).setText(tourName);
		((TextView) dialog.findViewById(R.id.tour_register_arbitr)).setText(arbitr);
		((TextView) dialog.findViewById(R.id.tour_register_start)).setText(start);
		((TextView) dialog.findViewById(R.id.tour_register_end)).setText(end);
		((TextView) dialog.findViewById(R.id.tour_register_mess)).setText(mess);

		dialog.show();

		dialog.findViewById(R.id.tour_register_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GamePrefs.effectsEnabled)
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				showWaitDialog("Ждите");
				BroadcastSender.sendSessionBroadcast(appContext, "tourplayers/" + tourId);

			}
		});
		dialog.findViewById(R.id.tour_registrer_reg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GamePrefs.effectsEnabled)
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				showWaitDialog("Идет запись");
				BroadcastSender.sendSessionBroadcast(appContext, "register/" + tourId);

			}
		});

	}

	private void showUsersDialog(String info) {
		Dialog infoDialog = new Dialog(this, R.style.FullHeightDialog);
		infoDialog.setTitle("Список участников турнира");
		infoDialog.setContentView(R.layout.dialog_tourusers);

		TextView text = (TextView) infoDialog.findViewById(R.id.dialog_tourusers_text);
		text.setText(info);
		infoDialog.show();
	}

	private List<Map<String, ?>> buildTourItems() {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> m;
		for (String tour : tourRows) {
			m = new HashMap<String, Object>();
			// Fields 1 to 3 become the name, the labelled entrant count and the labelled start.
			// Field 0, the id, is read only on click.
			String[] pA = tour.split("\\#");
			m.put("name", pA[1]);
			m.put("count", "записалось - " + pA[2]);
			m.put("date", "начало - " + pA[3]);

			list.add(m);
		}
		return list;
	}

}
