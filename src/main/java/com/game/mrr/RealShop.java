/*
 * Sells items from a server-supplied catalogue for either real or in-game money. onCreate sends
 * "getrealshop", and the reply is parsed into items, the real balance is requested and the list is
 * shown. Tapping a row opens a seller dialog, whose buy button is enabled only when the chosen
 * currency prices the item and the balance covers it. A purchase sends "buyrealitem", after which
 * both balances are fetched again, and purchased makes onDestroy send "jupdate". selectedIndex,
 * payWithReal and dialog are shared between the row click, the dialog setup and the buy listener.
 */
package com.game.mrr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealShop extends BaseGameActivity {
	/**
	 * Clock refresh: index 0 of GameTime.getDisplay() goes to the day name and index 1 to the
	 * time, and absent views are skipped.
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

	List<ShopItem> items = new ArrayList<RealShop.ShopItem>();

	/**
	 * realMoney stays 0 until "getrealmoney" answers, so before that reply no positive real price
	 * can be met.
	 */
	int selectedIndex, realMoney = 0;
	/**
	 * payWithReal is reset to true on each row click. purchased records whether any purchase
	 * succeeded while this screen was open.
	 */
	boolean payWithReal = true, purchased = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realshop);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
		showWaitDialog("Загрузка...");
		BroadcastSender.sendSessionBroadcast(appContext, "getrealshop");

	}

	@Override
	protected void onConnectionClosed(String msg) {
		hideWaitDialog();
		Intent intent = new Intent(this, Auth.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onServerCommand(String key, String[] args, String msg) {

		if (key.equals("jupdate")) {
			handleUpdate(msg);
		}
		if (key.equals("getrealshop")) {
			// The whole message is the item data, and args[1] is the status.
			handleShopOpen(msg, args[1]);
		}
		if (key.equals("getrealmoney")) {
			handleRealMoney(args);
		}
		if (key.equals("getgamemoney")) {
			handleGameMoney(args);
		}
		if (key.equals("buyrealitem")) {
			handleBuyResult(args);
		}

	}

	@Override
	protected void onDestroy() {
		// When something was bought, "jupdate" is requested on the way out so the player state is
		// refreshed.
		unregisterReceiver(timeReceiver);
		if (purchased)
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		super.onDestroy();
	}

	private void handleBuyResult(String[] pA) {
		hideWaitDialog();
		// Any reply other than "not possible" is treated as success, and its text is shown as a
		// toast. Both balances are then refetched, and their replies redraw the labels.
		if (pA[1].equals("not possible")) {
			return;
		} else {
			GameNotifier.showToast(appContext, pA[1], 1500);

			BroadcastSender.sendSessionBroadcast(appContext, "getrealmoney");
			BroadcastSender.sendSessionBroadcast(appContext, "getgamemoney");
			purchased = true;
		}

	}

	private void handleGameMoney(String[] pA) {
		hideWaitDialog();
		if (pA[1].equals("not possible")) {
			return;
		}

		// Stored in PlayerState so that the seller dialog's game-money check reads the new value.
		PlayerState.setMoney(Integer.parseInt(pA[1]));
		updateBalances();
	}

	private void handleRealMoney(String[] pA) {

		if (pA[1].equals("not possible")) {
			return;
		}

		realMoney = Integer.parseInt(pA[1]);

		updateBalances();

	}

	private void handleUpdate(String msg) {
		hideWaitDialog();
		// Balances are redrawn because the parsed state can change the game money.
		PlayerState.parseState(msg.substring(8));
		if (PlayerState.getPlayerName().length() <= 0) {
			BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
		}
		updateBalances();

	}

	private void handleShopOpen(String data, String status) {
		hideWaitDialog();
		if (status.equals("not possible")) {
			return;
		}

		BroadcastSender.sendSessionBroadcast(appContext, "getrealmoney");

		// A parse failure shows a notice instead of the list.
		if (!parseShopItems(data)) {
			GameNotifier.showToast(this, "Магазин закрыт на учет", 1500);
		} else {
			showShopList();
		}
	}

	public void toBack(View b) {
		finish();
	}

	private boolean parseShopItems(String data) {
		// Rows are '/'-separated and fields are '.'-separated, so no field may contain either
		// character. Empty rows and the "getrealshop" token are skipped.
		String[] rows = data.split("\\/");
		items.clear();
		try {
			for (String row : rows) {
				if (row.length() > 0 && !row.equals("getrealshop")) {
					String[] fields = row.split("\\.");
					String details = "";
					// Only the "другое" category has no details field, so every other row needs at
					// least six fields.
					if (!fields[4].equals("другое"))
						details = fields[5];

					// Field 2 is the real price and field 3 the game price, which is the reverse
					// of the constructor's parameter order. Example: "42.Rod.0.150.удочка.3#800"
					// gives id "42", real price 0, game price 150 and details "3#800".
					items.add(new ShopItem(fields[0], fields[1], Integer.parseInt(fields[3]),
							Integer.parseInt(fields[2]), fields[4], details));

				}
			}
			return true;
		} catch (Exception ex) {
			AppLog.logError(getClass().getSimpleName(), "REALSHOP_LOAD", ex);
			return false;
		}
	}

	private List<Map<String, ?>> buildShopRows() {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> m;
		for (ShopItem item : items) {
			m = new HashMap<String, Object>();

			m.put("name", item.getName());
			m.put("category", item.getCategory());

			list.add(m);
		}
		return list;

	}

	/** Показ магазина */
	private void showShopList() {

		ListView lv = (ListView) findViewById(R.id.realshop_list);
		List<Map<String, ?>> list = buildShopRows();
		SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.shop2row, new String[] { "name",
				"category" }, new int[] { R.id.shop2row_bigtext, R.id.shop2row_smolltext });
		lv.setAdapter(sa);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (GamePrefs.effectsEnabled)
					soundManager.clickSound.play(GamePrefs.effectsVolume);

				// selectedIndex matches items because buildShopRows keeps items' order. The dialog
				// is built fresh on each click, and both setup calls need its content view set
				// first, since they look up its views.
				selectedIndex = pos;
				payWithReal = true;
				dialog = new Dialog(appContext, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.realshop_seller);
				dialog.show();

				setupSellerDialog();
				fillSellerDialog();

			}
		});

	}

	@SuppressLint("SetTextI18n")
	private void fillSellerDialog() {
		((TextView) dialog.findViewById(R.id.realshop_seller_name)).setText(items
				.get(selectedIndex).getName());

		// A price of 0 means the item is not sold for that currency, and the enable check in
		// setupSellerDialog relies on the same rule.
		if (items.get(selectedIndex).getRealPrice() != 0)
			((TextView) dialog.findViewById(R.id.realshop_seller_real)).setText("Цена за реал - "
					+ items.get(selectedIndex).getRealPrice() + " руб.");
		else
			((TextView) dialog.findViewById(R.id.realshop_seller_real))
					.setText("За реал не продается");

		if (items.get(selectedIndex).getGamePrice() != 0)
			((TextView) dialog.findViewById(R.id.realshop_seller_game)).setText("Цена за игровые - "
					+ items.get(selectedIndex).getGamePrice() + " руб.");
		else
			((TextView) dialog.findViewById(R.id.realshop_seller_game))
					.setText("За игровые не продается");

		((TextView) dialog.findViewById(R.id.realshop_seller_mass_power)).setText("");
		((TextView) dialog.findViewById(R.id.realshop_seller_persent_lenth)).setText("");

		// Both detail labels were just blanked, so categories without a case below show nothing
		// there. Details are '#'-separated, and condition values use integer division by 10, so
		// 805 shows as 80%.
		if (items.get(selectedIndex).category.equals("удочка")) {
			String[] data = items.get(selectedIndex).details.split("\\#");
			((TextView) dialog.findViewById(R.id.realshop_seller_mass_power)).setText("Вес - "
					+ data[0] + " кг.");
			((TextView) dialog.findViewById(R.id.realshop_seller_persent_lenth)).setText("Состояние - "
					+ (Integer.parseInt(data[1]) / 10) + "%");
		}

		if (items.get(selectedIndex).category.equals("леска")) {
			String[] data = items.get(selectedIndex).details.split("\\#");
			((TextView) dialog.findViewById(R.id.realshop_seller_mass_power)).setText("Вес - "
					+ data[0] + " кг.");
			((TextView) dialog.findViewById(R.id.realshop_seller_persent_lenth)).setText("Длина - "
					+ (Integer.parseInt(data[1])) + " м.");
		}

		if (items.get(selectedIndex).category.equals("катушка")) {
			String[] data = items.get(selectedIndex).details.split("\\#");
			((TextView) dialog.findViewById(R.id.realshop_seller_mass_power)).setText("Мощность - "
					+ data[0] + "%");
			((TextView) dialog.findViewById(R.id.realshop_seller_persent_lenth)).setText("Состояние - "
					+ (Integer.parseInt(data[1]) / 10) + "%");
		}

		if (items.get(selectedIndex).category.equals("наживка")) {
			((TextView) dialog.findViewById(R.id.realshop_seller_mass_power))
					.setText(items.get(selectedIndex).details);
		}

		// For this category the second value is also divided by 10, so 245 shows as 24 hours.
		if (items.get(selectedIndex).category.equals("путевка")) {
			String[] data = items.get(selectedIndex).details.split("\\#");
			((TextView) dialog.findViewById(R.id.realshop_seller_mass_power)).setText("Локация - "
					+ data[0]);
			((TextView) dialog.findViewById(R.id.realshop_seller_persent_lenth)).setText("Время - "
					+ (Integer.parseInt(data[1]) / 10) + " ч.");
		}

	}

	Dialog dialog;
	View.OnClickListener sellerClickListener;

	/**
	 * Must run after selectedIndex and dialog are set. The buy button is enabled only when the
	 * chosen currency's price is non-zero and the balance covers it. With realMoney 100, a price
	 * of 150 or 0 disables it and a price of 80 enables it. The same test runs now for the default
	 * choice and again on every radio click.
	 */
	public void setupSellerDialog() {
		sellerClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GamePrefs.effectsEnabled)
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				// Only the game radio switches to game money. Any other id, including the real
				// radio, selects real money.
				switch (((RadioButton) v).getId()) {
				case R.id.realshop_seller_radiogame:
					payWithReal = false;
					break;
				default:
					payWithReal = true;
					break;
				}
				if (payWithReal) {
					if (realMoney >= items.get(selectedIndex).realPrice
							&& items.get(selectedIndex).realPrice != 0) {
						dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(true);
						return;
					}
				} else {
					if (PlayerState.getMoney() >= items.get(selectedIndex).gamePrice
							&& items.get(selectedIndex).gamePrice != 0) {
						dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(true);
						return;
					}
				}

				dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(false);
			}
		};

		if (payWithReal) {
			if (realMoney >= items.get(selectedIndex).realPrice
					&& items.get(selectedIndex).realPrice != 0)
				dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(true);
			else
				dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(false);
		} else {
			if (PlayerState.getMoney() >= items.get(selectedIndex).gamePrice
					&& items.get(selectedIndex).gamePrice != 0)
				dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(true);
			else
				dialog.findViewById(R.id.realshop_seller_buybutton).setEnabled(false);
		}

		dialog.findViewById(R.id.realshop_seller_radiogame).setOnClickListener(sellerClickListener);
		dialog.findViewById(R.id.realshop_seller_radioreal).setOnClickListener(sellerClickListener);

		dialog.findViewById(R.id.realshop_seller_buybutton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWaitDialog("Покупка...");
						// The request carries the item id and a currency letter, "r" or "g". The
						// dialog closes at once, and the reply arrives in handleBuyResult.
						BroadcastSender.sendSessionBroadcast(appContext, payWithReal ? "buyrealitem/"
								+ items.get(selectedIndex).id + "/r" : "buyrealitem/"
								+ items.get(selectedIndex).id + "/g");
						dialog.cancel();
						dialog.dismiss();
					}
				});
	}

	/**
	 * Reads realMoney and PlayerState's money on each call, so any handler that changes either one
	 * calls this to redraw both labels.
	 */
	private void updateBalances() {
		TextView real = (TextView) findViewById(R.id.realshop_realmoney);
		TextView game = (TextView) findViewById(R.id.realshop_gamemoney);

		real.setText("Реальный счет - " + realMoney + " руб.");
		game.setText("Игровой счет - " + PlayerState.getMoney() + " руб.");
	}

	/**
	 * One catalogue entry, whose private fields the enclosing activity reads directly, as Java
	 * allows for inner classes. details holds the category-specific '#'-separated values, or ""
	 * for "другое".
	 */
	public class ShopItem {
		private String name;
		private String id;
		private int gamePrice;
		private int realPrice;
		private String category;
		private String details;

		public ShopItem(String id, String name, int gamePrice, int realPrice, String category,
				String details) {
			setId(id);
			setName(name);
			setGamePrice(gamePrice);
			setRealPrice(realPrice);
			setCategory(category);
			setDetails(details);
		}

		String getCategory() {
			return category;
		}

		String getName() {
			return this.name;
		}

		int getGamePrice() {
			return this.gamePrice;
		}

		int getRealPrice() {
			return this.realPrice;
		}

		void setCategory(String cat) {
			this.category = cat;
		}

		void setId(String id) {
			this.id = id;
		}

		void setName(String name) {
			this.name = name;
		}

		void setDetails(String d) {
			this.details = d;
		}

		void setGamePrice(int price) {
			this.gamePrice = price;
		}

		void setRealPrice(int price) {
			this.realPrice = price;
		}

	}

}
