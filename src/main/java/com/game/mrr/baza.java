/*
 * Runs the game's main base screen. It shows the game clock with a day or night background, and it
 * opens the food shop, other screens and a popup menu. Requests go out as session broadcasts such
 * as "jupdate", "gettime" or "decmoney/17", and replies come back through onServerCommand, which
 * sends each command name to its handler. A purchase takes two steps: buyItem records pendingItem
 * and asks for money to be taken, then onPurchaseResult adds the food and requests a "jupdate"
 * refresh, which onUpdateResult parses. The isActive flag, kept by the lifecycle methods, decides
 * whether chat and nearby-player replies are acted on.
 */
package com.game.mrr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.gui_helpers.ChatDialog;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.XSpiner;
import com.game.mrr.gui_helpers.popup.ActionItem;
import com.game.mrr.gui_helpers.popup.ActionPopup;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.AssetLoader;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.util.GameTime;
import com.game.mrr.util.NotificationCenter;
import com.game.mrr.util.connections.SocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * appContext, soundManager and the wait dialog calls are not declared here and come from
 * BaseGameActivity or its ancestors. onServerCommand and onConnectionClosed are its overridden
 * hooks.
 */
public class baza extends BaseGameActivity {
	/**
	 * Built in onCreate and shown by ToMap. onDestroy dismisses it without a null check, so it
	 * must exist by then.
	 */
	private ActionPopup menuPanel;
	Dialog aboutDialog;
	ChatDialog chatDialog;
	Dialog eatShopDialog;
	XSpiner spinner;
	/**
	 * True while the day background is showing. updateDayNightBackground redraws only when the
	 * hour and this flag disagree.
	 */
	private boolean isDay;
	protected NotificationCenter notificationCenter;
	/**
	 * Fires on BroadcastSender.timeKey to refresh the clock labels and swap the day/night
	 * background. getDisplay()[0] is the day name and [1] is the time.
	 */
	BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TextView timeField = (TextView) findViewById(R.id.Timefield);
			TextView dayName = (TextView) findViewById(R.id.dayname);
			if (timeField != null)
				timeField.setText(GameTime.getDisplay()[1]);
			if (dayName != null)
				dayName.setText(GameTime.getDisplay()[0]);
			updateDayNightBackground();
		}
	};

	public baza() {
	}

	/**
	 * Only the exact reply "ok" swaps in the premium label. Any other reply leaves the image as
	 * the layout set it.
	 */
	private void showPremiumLabel(String result) {
		if (result.equals("ok")) {
			ImageView image = (ImageView) findViewById(R.id.premium_label);
			image.setImageResource(R.drawable.premiun_label);
		}
	}

	/**
	 * Item string in the form "Name#number" for the purchase waiting on a "decmoney" reply, or
	 * empty when none is waiting. A second purchase made before the reply replaces it.
	 */
	String pendingItem = "";

	/**
	 * Any reply other than "not possible" counts as success. The food is added and saved locally,
	 * then a "jupdate" refresh is requested, so the new wait dialog stays up until onUpdateResult
	 * hides it. For pendingItem "Сыр#60" the toast uses "Сыр", which getItemTitle turns into
	 * "головку сыра".
	 */
	private void onPurchaseResult(String result) {
		hideWaitDialog();
		if (!result.equals("not possible")) {
			if (GamePrefs.effectsEnabled)
				soundManager.kassaSound.play(GamePrefs.effectsVolume);
			EnergyBar.addFood(pendingItem);
			GamePrefs.saveEatList(this);
			showWaitDialog("Обновление");
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
			GameNotifier.showToast(this, "Вы купили " + getItemTitle(pendingItem.split("\\#")[0]), 1500);
			pendingItem = "";
		}
	}

	/**
	 * substring(8) drops the first eight characters, which is the length of "jupdate" plus one
	 * separator, and parses the rest into PlayerState. An empty player name after parsing counts
	 * as a failed update and sends a disconnect broadcast.
	 */
	private void onUpdateResult(String serverMessage) {
		hideWaitDialog();
		PlayerState.parseState(serverMessage.substring(8));
		if (PlayerState.getPlayerName().length() == 0)
			BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
	}

	/**
	 * parts still holds the "near" command token, and the loop filters it out so only the other
	 * entries reach the chat recipient list. If the chat dialog has never been opened, chatDialog
	 * is null; that exception, like any other here, is swallowed.
	 */
	private void handleNearPlayers(String[] parts) {
		hideWaitDialog();
		try {
			List<String> list = new ArrayList<String>();
			for (String element : parts)
				if (!element.equals("near"))
					list.add(element);
			chatDialog.updateRecipients(list);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the part of an item string before '#' to the phrase shown in the purchase toast. An
	 * unknown name gives an empty string.
	 */
	private String getItemTitle(String base) {
		String s = "";
		if (base.equals("Колбаса"))
			s = "полкило колбаски";
		if (base.equals("Консервы"))
			s = "баночку консервов";
		if (base.equals("Сыр"))
			s = "головку сыра";
		if (base.equals("Хлеб"))
			s = "ломтик хлеба";
		return s;
	}

	/**
	 * Scales the view from 90% to full size around its centre, once, over 150 ms, as press
	 * feedback.
	 */
	private void playClickAnimation(View v) {
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(150);
		scale.setRepeatCount(0);
		v.startAnimation(scale);
	}

	/**
	 * Only sends the request. The food is granted later in onPurchaseResult when the server
	 * answers "decmoney". Callers check the money and the ten-item food limit before calling.
	 */
	private void buyItem(String itemName, int price) {
		pendingItem = itemName;
		showWaitDialog("Покупка");
		BroadcastSender.sendSessionBroadcast(appContext, "decmoney/" + price);
	}

	@Override
	protected void onConnectionClosed(String message) {
		// A closed connection closes this screen.
		finish();
	}

	/**
	 * Clears the flag only on an "ok" reply and leaves it unchanged on any other reply.
	 */
	private void setStealthOff(String result) {
		if (result.equals("ok"))
			GamePrefs.stealthOn = false;
	}

	/**
	 * Sets the flag in GamePrefs only on an "ok" reply, so the local state follows what the server
	 * accepted.
	 */
	private void setStealthOn(String result) {
		if (result.equals("ok"))
			GamePrefs.stealthOn = true;
	}

	/**
	 * Night covers hours 22 through 4. At hour 23 with isDay true, the first branch draws the
	 * night images. Each branch flips isDay, so the drawables are reset only when the period
	 * changes, not on every clock tick.
	 */
	private void updateDayNightBackground() {
		int hour = GameTime.getHour();
		// Переход на ночь
		if ((hour >= 22 | hour < 5) & isDay) {
			findViewById(R.id.baza_tile_fon).setBackgroundResource(
					R.drawable.baza_t_n);
			findViewById(R.id.baza_tile_fon).invalidate();
			((ImageView) findViewById(R.id.baza_fon_image))
					.setImageResource(R.drawable.baza_fon_n);
			isDay = false;
		}
		// Переход на день
		if (hour >= 5 & hour < 22 & !isDay) {
			findViewById(R.id.baza_tile_fon).setBackgroundResource(
					R.drawable.baza_f);
			findViewById(R.id.baza_tile_fon).invalidate();
			((ImageView) findViewById(R.id.baza_fon_image))
					.setImageResource(R.drawable.baza_fon);
			isDay = true;
		}
	}

	/**
	 * data[1] to data[3] carry the hour, minute and weekday, and shorter replies are ignored. A
	 * non-numeric field makes Integer.parseInt throw NumberFormatException.
	 */
	private void applyServerTime(String[] data) {
		if (!data[1].equals("not possible")) {
			if (data.length >= 4) {
				GameTime.setHour(Integer.parseInt(data[1]));
				GameTime.setMinute(Integer.parseInt(data[2]));
				GameTime.setWeekday(Integer.parseInt(data[3]));
			}
		}
	}

	/**
	 * Routes each reply by command name. data[1] holds the result that most handlers check, and
	 * action is passed whole to onUpdateResult and to UserPage. In the first chain, "sm" and
	 * "near" are handled only while isActive is true.
	 */
	@Override
	protected void onServerCommand(String command, String[] data, String action) {
		if (command.equals("gettime"))
			applyServerTime(data);
		else if (command.equals("jupdate"))
			onUpdateResult(action);
		else if (command.equals("decmoney"))
			onPurchaseResult(data[1]);
		else if (command.equals("sm") & isActive) {
			// Each new chat message goes to the shared NotificationCenter first, so the chat
			// dialog's refresh shows it.
			notificationCenter.handleCommand(data);
			if (chatDialog != null)
				chatDialog.refreshChat();
		} else if (command.equals("near") & isActive) {
			handleNearPlayers(data);
		} else if (command.equals("stelthon")) {
			setStealthOn(data[1]);
		} else if (command.equals("stelthoff")) {
			setStealthOff(data[1]);
		} else if (command.equals("checkpremium"))
			showPremiumLabel(data[1]);
		if (command.equals("near"))
			handleNearPlayers(data);
		else if (command.equals("getuserinfo")) {
			hideWaitDialog();
			if (!data[1].equals("not possible")) {
				if (this.isActive()) {
					Intent showPage = new Intent(this, UserPage.class);
					showPage.putExtra("userinfo", action);
					baza.this.startActivity(showPage);
				}
			}
		}

	}

	/**
	 * Builds a new shop dialog on each open and keeps it in eatShopDialog so onDestroy can dismiss
	 * it.
	 */
	public void ToEatShop(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		eatShopDialog = new Dialog(this, R.style.FullDialog);
		eatShopDialog.setContentView(R.layout.eatshop);
		// Сыр
		eatShopDialog.findViewById(R.id.eatshop_cheez).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						playClickAnimation(v);
						// Each food button checks its own price, the amount passed to buyItem.
						if (PlayerState.getMoney() < 17)
							GameNotifier.showToast(appContext,
									"Нехватает денег!", 1500);
						else {
							// The food store is full at ten items. This check runs only after the
							// money check passes.
							if (EnergyBar.getFoodCount() >= 10) {
								GameNotifier.showToast(appContext,
										"Да некуда уже!", 1500);
								return;
							}
							// Cheese costs 17. The name before '#' is what getItemTitle reads for
							// the toast.
							baza.this.buyItem("Сыр#60", 17);
						}
					}
				});
		// Хлеб
		eatShopDialog.findViewById(R.id.eatshop_hleb).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playClickAnimation(v);
						if (PlayerState.getMoney() < 10)
							GameNotifier.showToast(appContext,
									"Нехватает денег!", 1500);
						else {
							if (EnergyBar.getFoodCount() >= 10) {
								GameNotifier.showToast(appContext,
										"Да некуда уже!", 1500);
								return;
							}
							baza.this.buyItem("Хлеб#35", 10);
						}
					}
				});
		eatShopDialog.findViewById(R.id.eatshop_kolbasa).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playClickAnimation(v);
						if (PlayerState.getMoney() < 70)
							GameNotifier.showToast(appContext,
									"Нехватает денег!", 1500);
						else {
							if (EnergyBar.getFoodCount() >= 10) {
								GameNotifier.showToast(appContext,
										"Да некуда уже!", 1500);
								return;
							}
							baza.this.buyItem("Колбаса#80", 70);
						}
					}
				});
		eatShopDialog.findViewById(R.id.eatshop_konserv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playClickAnimation(v);
						if (PlayerState.getMoney() < 25)
							GameNotifier.showToast(appContext,
									"Нехватает денег!", 1500);
						else {
							if (EnergyBar.getFoodCount() >= 10) {
								GameNotifier.showToast(appContext,
										"Да некуда уже!", 1500);
								return;
							}
							baza.this.buyItem("Консервы#70", 25);
						}
					}
				});
		eatShopDialog.show();
	}

	public void ToFishSale(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		startActivity(new Intent(this, FishSale.class));
	}

	public void ToFishShop(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		startActivity(new Intent(this, FishShop.class));
	}

	/**
	 * Opens the popup menu anchored on the pressed button. The map itself is one of the menu's
	 * actions.
	 */
	public void ToMap(View v) {
		menuPanel.showOnView(v);
	}

	/**
	 * On "ДА" the saved account, settings, food list and hunger are reloaded and the fish records
	 * are reset. Then "newgame" and "jupdate" are sent, and the "jupdate" reply hides the wait
	 * dialog through onUpdateResult.
	 */
	public void ToNewGame(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		AlertDialog.Builder bank = new AlertDialog.Builder(appContext);
		bank.setPositiveButton("ДА", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GamePrefs.loadAccount(appContext);
				GamePrefs.loadSettings(appContext);
				GamePrefs.loadEatList(appContext);
				GamePrefs.loadHunger(appContext);
				FishDatabase db = new FishDatabase(appContext);
				db.resetFishRecords();
				BroadcastSender.sendSessionBroadcast(appContext, "newgame");
				BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
				showWaitDialog("Обновление");

			}
		});
		bank.setIcon(R.drawable.logo_48);
		AlertDialog banking = bank.create();
		banking.setTitle("Банк МРР!");
		banking.setMessage("Банк МРР пополнит Ваше состояние до 1000 игровых рублей. Продолжить?");
		banking.show();
	}

	public void ToNewsPaper(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		startActivity(new Intent(this, NewsPaperMain.class));
	}

	public void ToRealShop(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		startActivity(new Intent(this, RealShop.class));
	}

	public void ToSetting(View v) {
		playClickAnimation(v);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume);
		startActivity(new Intent(this, SettingsActiviti.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		notificationCenter = NotificationCenter.getInstance();
		// Период день/ночь
		isDay = GameTime.getHour() >= 22 | GameTime.getHour() < 5;
		updateDayNightBackground();
		// Paired with unregisterReceiver in onDestroy. Each time broadcast after this refreshes
		// the labels and the background.
		registerReceiver(timeReceiver, new IntentFilter(
				BroadcastSender.timeKey));
		TextView timeField = (TextView) findViewById(R.id.Timefield);
		TextView dayName = (TextView) findViewById(R.id.dayname);
		if (timeField != null)
			timeField.setText(GameTime.getDisplay()[1]);
		if (dayName != null)
			dayName.setText(GameTime.getDisplay()[0]);
		// Hidden when the "jupdate" reply reaches onUpdateResult.
		showWaitDialog("Обновление");
		// Обновление данных
		BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		// Время сервера
		BroadcastSender.sendSessionBroadcast(appContext, "gettime");
		BroadcastSender.sendSessionBroadcast(appContext, "checkpremium");
		isActive = true;
		// Всплывающее меню
		menuPanel = new ActionPopup(appContext, LinearLayout.VERTICAL);
		menuPanel.addAction(new ActionItem(200, "КАРТА", AssetLoader
				.getDrawable(appContext.getResources(),
						R.drawable.button_tomap)));
		menuPanel.addAction(new ActionItem(201, "РЮКЗАК", AssetLoader
				.getDrawable(appContext.getResources(),
						R.drawable.button_tobag)));
		menuPanel.addAction(new ActionItem(203, "ЧАТ", AssetLoader.getDrawable(
				appContext.getResources(), R.drawable.rupor)));
		menuPanel.addAction(new ActionItem(202, "ПРОФИЛЬ", AssetLoader
				.getDrawable(appContext.getResources(),
						R.drawable.userinfo_big)));
		menuPanel.addAction(new ActionItem(206, "ФОРУМ", AssetLoader
				.getDrawable(appContext.getResources(), R.drawable.forum)));
		menuPanel.addAction(new ActionItem(205, "ОБ ИГРЕ", AssetLoader
				.getDrawable(appContext.getResources(),
						R.drawable.about_copyright)));
		menuPanel.setListener(new ActionPopup.OnActionListener() {

			@SuppressLint("SetTextI18n")
			@Override
			public void onActionSelected(ActionPopup source, int pos, int actionId, Object extra) {
				// Ignores selections that arrive while the screen is closing.
				if(isFinishing())
					return;
				switch (actionId) {
					case 200 -> {
						if (GamePrefs.effectsEnabled)
							soundManager.clickSound.play(GamePrefs.effectsVolume);
						baza.this.startActivity(new Intent(appContext, Map.class));
					}
					case 201 -> {
						// Cleared before the bag opens, so chat and nearby-player replies are
						// skipped until onStart or onResume sets the flag again.
						isActive = false;
						if (GamePrefs.effectsEnabled)
							soundManager.clickSound.play(GamePrefs.effectsVolume);
						baza.this.startActivity(new Intent(appContext, BagMain.class));
					}
					case 202 -> {
						showWaitDialog("Загрузка..");
						// The reply comes back as "getuserinfo" and opens UserPage from
						// onServerCommand.
						BroadcastSender.sendSessionBroadcast(appContext, "getuserinfo/" + PlayerState.getPlayerName());
					}
					case 203 -> {
						// Created once with the messages NotificationCenter already holds, then
						// reused on later opens.
						if (chatDialog == null)
							chatDialog = new ChatDialog(appContext, NotificationCenter.getInstance().getMessages());
						chatDialog.show();
					}
					case 206 -> baza.this.startActivity(new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("https://forum.example/forum/index.php?s=SESSION_ID_PLACEHOLDER&showforum=24")));
					case 205 -> {
						aboutDialog = new Dialog(appContext, R.style.FullHeightDialog);
						aboutDialog.setContentView(R.layout.about);
						// The log button is wired only when the package lookup succeeds, because
						// it is set up after the version inside the same try.
						try {
							TextView version = aboutDialog.findViewById(R.id.about_versiya);
							version.setText("V "
									+ appContext
									.getPackageManager()
									.getPackageInfo(
											appContext.getPackageName(), 0).versionName);
							Button log = aboutDialog.findViewById(R.id.log_button);
							log.setVisibility(View.VISIBLE);
							log.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AppLog.sendLogByEmail(appContext);
								}
							});
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						aboutDialog.show();
					}
				}

			}
		});
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * The catch lets teardown continue so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		isActive = false;
		if (aboutDialog != null)
			aboutDialog.dismiss();
		if (eatShopDialog != null)
			eatShopDialog.dismiss();
		menuPanel.dismiss();
		if (chatDialog != null)
			chatDialog.dismiss();
		if (spinner != null)
			spinner.detachFromWindow();
		try {
			unregisterReceiver(timeReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation. "НЕТ" just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(appContext, R.style.AlertStyle));
			exitBuilder.setIcon(R.drawable.logo_48);
			exitBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (GamePrefs.effectsEnabled)
						soundManager.clickSound.play(GamePrefs.effectsVolume);
					// When offline, the screen closes directly. When online, it only sends an
					// empty disconnect broadcast.
					if (!SocketClient.isOnline())
						finish();
					else
						BroadcastSender.sendDisconnectBroadcast(appContext, "");
					GameNotifier
							.showToast(
									appContext,
									"Пока, " + GamePrefs.playerName
											+ ", приходите еще.", 1500);
				}
			});
			exitBuilder.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			exitBuilder.setMessage("Вы действительно хотите выйти из игры?");
			exitBuilder.show();
		}
		return super.onKeyDown(KeyEvent.KEYCODE_0, event);
	}

	/**
	 * True from creation until onStop or onDestroy, and restored by onStart and onResume.
	 * onServerCommand reads it to decide whether to act on chat and nearby-player replies.
	 */
	boolean isActive = true;

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		isActive = true;
		super.onResume();
	}

	@Override
	public void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		// Cleared while the screen is hidden, so chat and nearby-player replies are ignored until
		// it is shown again.
		isActive = false;
		super.onStop();
	}
}
