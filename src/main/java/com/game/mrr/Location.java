/*
 * Runs the fishing screen as an activity that owns the FishingThread drawing thread, passes
 * surface touches to it and handles server replies, which onServerCommand sends on by header.
 * Player actions such as choosing a bait, releasing a catch, opening the profile or returning to
 * base go out as session broadcasts like "setbait/<pos>" or "fishfree/<data>". A later reply with
 * the matching header updates PlayerState, the thread or a dialog. popupDialog is the single
 * tracked popup: showWaitDialog and several reply handlers dismiss it and set it to null before
 * they go on. Most handlers use the handler, thread and panel queue created in onCreate, and
 * onDestroy stops the thread and unregisters the receivers.
 */
package com.game.mrr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.callbacks.IoTask;
import com.game.mrr.callbacks.PairCallback;
import com.game.mrr.callbacks.Task;
import com.game.mrr.fishing.CounterBadge;
import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.fishing.FishingThread;
import com.game.mrr.fishing.ParticleSystem;
import com.game.mrr.fishing.RigKind;
import com.game.mrr.fishing.PreviewFrame;
import com.game.mrr.fishing.ScrollingBanner;
import com.game.mrr.fishing.SpinBadge;
import com.game.mrr.gui_helpers.ChatDialog;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.XSpiner;
import com.game.mrr.gui_helpers.popup.ActionItem;
import com.game.mrr.gui_helpers.popup.ActionPopup;
import com.game.mrr.items.Bait;
import com.game.mrr.items.Item;
import com.game.mrr.sound.SoundManager;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.AssetLoader;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.CallStateListener;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.util.GameTime;
import com.game.mrr.util.NotificationCenter;
import com.game.mrr.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Location extends BaseGameActivity {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Created and started in onCreate, and set to null in onDestroy after the join. onJUpdate and
	 * refreshStatus test it for null before use.
	 */
	private FishingThread gameThread;
	private SurfaceTouchListener touchListener;
	private Display display;
	private Handler handler;
	private Dialog loadingDialog;
	private SimpleAdapter baitAdapter;
	/**
	 * Fetched last in onCreate from the GameApplication. It holds the day, night and reel music
	 * that onPause and onDestroy stop, apart from soundManager, which plays the click effects.
	 */
	protected SoundManager soundBank;
	/**
	 * Holds the bait menu while it is open. showWaitDialog, onJUpdate, onSetResult,
	 * showPopupMessage, onPause and onDestroy dismiss it and set it to null, so a later dismiss
	 * skips it.
	 */
	private Dialog popupDialog;
	/**
	 * Shared by both hold listeners. Each press cancels the Timer stored here and stores a new
	 * daemon Timer. The field is null until the first hold press, and the listeners catch the
	 * exception from cancel.
	 */
	Timer depthTimer;
	private ChatDialog chatPanel;
	private CallStateListener phoneListener;
	private ActionPopup bottomMenu;
	private XSpiner spinner;
	/**
	 * Queue of server panels. onCreate wires its first listeners to the pa/ senders and its second
	 * listeners to the dpa/ senders, and pw and dpw replies enqueue into it.
	 */
	private DialogQueue panelManager;
	
	/**
	 * Registered in onCreate for BroadcastSender.timeKey and unregistered in onDestroy.
	 * GameTime.getDisplay() holds the day at index 0 and the time at index 1. The null checks let
	 * a layout without these fields still get the status refresh.
	 */
	private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The fields are looked up on every broadcast, not cached.
			TextView timefield = (TextView) findViewById(R.id.Timefield);
			TextView dayfield = (TextView) findViewById(R.id.dayname);
			if (timefield != null) {
				timefield.setText(GameTime.getDisplay()[1]);// Время
			}
			if (dayfield != null) {
				dayfield.setText(GameTime.getDisplay()[0]);// День
			}
			// Runs on every tick, so the energy decay and the hunger hint are driven by this
			// broadcast.
			refreshStatus();
		}

	};

	public Location() {
	}

	/**
	 * Called from DecreaseTask on the timer thread, so the change is posted to the UI handler.
	 * There the depth drops by 5 and is held at a floor of 10: for example 13 gives 8, which is
	 * stored as 10.
	 */
	final void decreaseByFive(final TextView depthView) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int changed = gameThread.getBestDepth() - 5;
				if (changed <= 10) {
					changed = 10;
				}
				gameThread.setBestDepth(changed);
				depthView.setText(String.valueOf(gameThread.getBestDepth()));
			}
		});
	}

	/**
	 * Mirrors decreaseByFive but adds 5 up to a ceiling of 1000: 998 gives 1003, which is stored
	 * as 1000. Posting to the handler keeps setText on the UI thread.
	 */
	final void increaseByFive(final TextView depthView) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int changed = gameThread.getBestDepth() + 5;
				if (changed >= 1000) {
					changed = 1000;
				}
				gameThread.setBestDepth(changed);
				// An error from the view is swallowed, and the depth has already been stored by
				// then.
				try {
					depthView.setText(String.valueOf(gameThread.getBestDepth()));
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Handles the fishfree reply. On "ok" it shows a toast, opens a new wait dialog and requests
	 * jupdate, and onJUpdate later closes that dialog. Any other reply only closes the wait
	 * dialog.
	 */
	private void onFishFreeResult(String[] command) {
		hideWaitDialog();
		if (command[1].equals("ok")) {
			GameNotifier.showToast(appContext, "Рыба отпущена",
					1500);
			showWaitDialog("Обновление");
			BroadcastSender.sendSessionBroadcast(appContext,
					"jupdate");
		}
	}

	/**
	 * Builds the rows for baitAdapter: one map with the keys "name" and "text" for each filled
	 * bait slot. Line breaks become spaces so each value fits one list row, and null slots add no
	 * row.
	 */
	private List<Map<String, String>> buildBaitList() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		HashMap<String, String> rowEntry;
		Item bait;
		for (Bait baitInfo : PlayerState.getNagivkiSlots()) {
			if (baitInfo != null) {
				rowEntry = new HashMap<String, String>();
				bait = baitInfo;
				rowEntry.put("name", bait.getName().replace('\r', ' ')
						.replace('\n', ' ').trim());
				rowEntry.put("text", bait.getDescription().replace('\r', ' ')
						.replace('\n', ' ').trim());
				rows.add(rowEntry);
			}
		}
		return rows;
	}

	/**
	 * Rebuilt in onCreate and after each jupdate, so the quick bait menu follows the latest
	 * PlayerState. "name" is bound to the big text and "text" to the small text of the row layout.
	 */
	private void initBaitAdapter() {
		baitAdapter = new SimpleAdapter(this, buildBaitList(),
				R.layout.shop2row_wrap, new String[] { "name", "text" },
				new int[] { R.id.shop2row_bigtext, R.id.shop2row_smolltext });
	}

	/**
	 * Handles the genfish reply. "nofish" or "not possible" restarts the bite timer. Any other
	 * value is a delay that may use a decimal comma, so "2,5" becomes 2.5f and goes to onBite.
	 */
	private void onGenFish(String kind) {
		if (kind.equals("nofish") || kind.equals("not possible")) {
			try {
				gameThread.startBiteTimer();
			} catch (Exception e) {
				// A failure while restarting the timer is logged under CONTIN_GENFISH and not
				// thrown.
				AppLog.logError(this.getClass().getSimpleName(),
						"CONTIN_GENFISH", e);
			}
		} else {
			float delay = Float.parseFloat(kind.replace(',', '.'));
			gameThread.onBite(delay);
		}
	}

	/**
	 * Handles the savefish reply. It always requests jupdate first. "not possible" or "nofish" and
	 * "no" each show a toast, and any other value opens the catch dialog. command[1] then has the
	 * form "<species>.<weight>", and the same string goes back as "fishfree/<command[1]>" if the
	 * fish is released.
	 */
	private void showSaveFishDialog(final String[] command) {
		BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		if (command[1].equals("not possible") || command[1].equals("nofish")) {
			GameNotifier.showToast(this,
					"Возможно переполнен садок..", 1500);
		} else if (command[1].equals("no")) {
			GameNotifier.showToast(this, "Эх, сорвалась у самого берега..",
					1500);
		} else {
			// отобразить диалог для рыбки:)
			final Dialog dialog = new Dialog(this,
					R.style.FullHeightDialog);
			dialog.setContentView(R.layout.savefishdialog);
			ImageView fishImage = (ImageView) dialog
					.findViewById(R.id.fishsaveimage);
			TextView text1 = (TextView) dialog
					.findViewById(R.id.fishsave_text2);// вид
			TextView text12 = (TextView) dialog
					.findViewById(R.id.fishsave_text2_1);// вес
			TextView text2 = (TextView) dialog
					.findViewById(R.id.fishsave_text3);
			TextView points = (TextView) dialog
					.findViewById(R.id.savefishpoints);
			TextView setoff = (TextView) dialog
					.findViewById(R.id.savefish_setoff);
			ImageView setoffimage = (ImageView) dialog
					.findViewById(R.id.savefish_setoff_image);
			Button savefish = (Button) dialog
					.findViewById(R.id.fishsave_button);
			Button fishfree = (Button) dialog
					.findViewById(R.id.fishfree_button);

			// Формируем свои переменные!!
			String[] data = command[1].split("\\.");
			// Splits on a literal dot, so "perch.1500" gives the name perch and the weight 1500. A
			// weight that is not an integer throws NumberFormatException here.
			Pair<String, Integer> fishInfo = new Pair<String, Integer>(
					data[0], Integer.parseInt(data[1]));

			// Points and the pass mark are shown only when the reply has more than three parts. A
			// command[3] other than "0" or "1" leaves the mark unset.
			if (command.length > 3) {
				points.setText(command[2]);
				if (command[3].equals("0")) {
					setoff.setText("Незачет");
					setoffimage
							.setImageResource(R.drawable.thumbs_down);
				} else if (command[3].equals("1")) {
					setoff.setText("Зачет");
					setoffimage
							.setImageResource(R.drawable.thumbs_up);
				}
			}
			// The catch is written to the local FishDatabase under species, current bait and
			// location before its description is read.
			FishDatabase fishDatabase = new FishDatabase(this);
			// Записываем данные по рыке или обновляем значение рекорда
			fishDatabase.updateFishRecord(fishInfo.first, gameThread.getBaitName(),
					GamePrefs.locationName, fishInfo.second);
			// получаем описание рыбки
			String[] descr = fishDatabase.getFishDescription(fishInfo.first
					.toLowerCase());
			// An unknown species gets fallback text and a fallback image, and its shown name is
			// replaced. The record above was already written under the name the server sent.
			if (descr == null) {
				descr = new String[] {
						"Описание отсутствует по причине неизвестности вида.",
						"/image/fish/fn.jpg" };
				fishInfo.first = "неизвестный вид";
			}
			text1.setText(fishInfo.first.toUpperCase());
			// formatWeight switches to kilograms only above 1000.
			text12.setText(formatWeight(fishInfo.second));
			text2.setText(descr[0]);
			fishImage.setImageBitmap(AssetLoader.loadBitmap(appContext, descr[1]));
			dialog.setCancelable(true);
			LinearLayout mainLayout = (LinearLayout) dialog
					.findViewById(R.id.fishsave_main);
			mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Any touch on the main layout closes the dialog. Returning false lets the click
			// listener above still receive the event.
			mainLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialog.dismiss();
					return false;
				}
			});
			// Sends the unchanged command[1] back, and onFishFreeResult handles the reply.
			fishfree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// отпускаем рыбку
					showWaitDialog("Отпускаю");
					BroadcastSender.sendSessionBroadcast(appContext,
							"fishfree/" + command[1]);
					dialog.dismiss();
				}
			});
			// Keeping the fish sends no message; the button only closes the dialog.
			savefish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Handles the near reply. The whole command array arrives here, so the "near" entry itself is
	 * filtered out and the rest become chat recipients. The catch also covers chatPanel still
	 * being null before the chat has been opened once.
	 */
	private void onNearList(String[] users) {
		hideWaitDialog();
		try {
			List<String> userList = new ArrayList<String>(users.length);
			for (String user : users) {
				if (!user.equals("near")) {
					userList.add(user);
				}
			}
			chatPanel.updateRecipients(userList);
		} catch (Exception e) {

		}
	}

	/**
	 * Weights up to 1000 print as "N гр.". Above that the value is divided as a float, so 1500
	 * gives "1.5 кг.", while exactly 1000 stays "1000 гр.".
	 */
	private String formatWeight(int weight) {
		String result = String.valueOf(weight).concat(" гр.");
		if (weight > 1000) {
			result = String.valueOf((float) weight / 1000).concat(" кг.");
		}
		return result;
	}

	/**
	 * Opens the quick bait list at offset 50, 10 from the top left, backed by baitAdapter. Picking
	 * a row sends "setbait/<row position>", and onSetResult handles the setbait reply.
	 */
	private void showBaitMenu() {
		popupDialog = new Dialog(this,
				R.style.FullHeightDialog);
		popupDialog
				.setContentView(R.layout.quickbait);
		ListView quickBaitList = (ListView) popupDialog
				.findViewById(R.id.quickbait_list);
		WindowManager.LayoutParams layoutParams = popupDialog
				.getWindow().getAttributes();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = 50;
		layoutParams.y = 10;
		popupDialog.setCanceledOnTouchOutside(true);
		quickBaitList.setAdapter(baitAdapter);
		quickBaitList
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v, int position, long id) {
						// A bait is only accepted when the collected spin has a hook. Without one,
						// the menu shows a toast and closes.
						if (PlayerState.getCollectSpin().hook == null) {
							GameNotifier.showToast(appContext,
									"Крючек не установлен.", 1500);
							try {
								if (popupDialog != null) {
									popupDialog.dismiss();
									popupDialog = null;
								}
							} catch (Exception e) {

							}
							return;
						}
						// set bait
						BroadcastSender.sendSessionBroadcast(appContext,
								"setbait/" + String.valueOf(position));
						// showWaitDialog already dismisses popupDialog and sets it to null, so the
						// null check below normally finds nothing to close.
						showWaitDialog("Устанавливаю");
						try {
							if (popupDialog != null) {
								popupDialog.dismiss();
								popupDialog = null;
							}
						} catch (Exception e) {
						}
					}
				});
		popupDialog.show();
	}

	/**
	 * Handles the return reply. On "ok" it goes back to the base activity with CLEAR_TOP and
	 * finishes this screen. Otherwise it only closes the wait dialog opened by the back-key
	 * prompt.
	 */
	private void onReturnResult(String kind) {
		hideWaitDialog();
		if (kind.equals("ok")) {
			Intent bazaIntent = new Intent(Location.this,
					baza.class);
			bazaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(bazaIntent);
			finish();
		}
	}

	/**
	 * Handles the jupdate reply. data minus its first 8 characters is parsed into PlayerState,
	 * then the bait adapter is rebuilt from the new slots. An empty player name after parsing
	 * counts as a failed update and sends a disconnect broadcast. Last, the thread reloads.
	 */
	private void onJUpdate(String result) {
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {
			AppLog.logError(this.getClass().getSimpleName(),
					"UPDATE", e);
		}
		hideWaitDialog();
		PlayerState.parseState(result.substring(8));// dleing head
		initBaitAdapter();
		if (PlayerState.getPlayerName().length() <= 0) {
			BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
		}
		if (gameThread != null) {
			gameThread.resetAndReload();
		}
	}

	/**
	 * The chat dialog is built on first use from the NotificationCenter messages and reused
	 * afterwards. sm replies call refreshChat on it once it exists.
	 */
	private void showChat() {
		if (chatPanel == null) {
			NotificationCenter center = NotificationCenter
					.getInstance();
			chatPanel = new ChatDialog(appContext,
					center.getMessages());
		}
		chatPanel.show();
	}

	/**
	 * Depth can be set only for the float rig; any other rig returns before a dialog is built.
	 * Each button gets a click listener for single ±1 steps within 10..1000 and a hold listener
	 * for repeated ±5 steps.
	 */
	private void showDeepDialog() {
		// глубина реагирования.
		if (PlayerState.getRigKind() != RigKind.POPL) {
			return;
		}
		final Dialog setdepth = new Dialog(this,
				R.style.FullHeightDialog);
		setdepth.setContentView(R.layout.deep);
		// The thread goes back to idle before the depth is read and shown.
		gameThread.resetToIdle();
		Button depthup = (Button) setdepth.findViewById(R.id.deepup);
		Button depthdown = (Button) setdepth.findViewById(R.id.deepdown);
		final TextView depthview = (TextView) setdepth
				.findViewById(R.id.deepvalue);
		depthview.setText(String.valueOf(gameThread.getBestDepth()));
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(depthview.getWindowToken(), 0);
		} catch (Exception e) {

		}
		setdepth.setCanceledOnTouchOutside(true);
		depthup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GamePrefs.effectsEnabled) {
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				}
				// At 1000 or above the value is rewritten as 1000; otherwise one is added. So 999
				// gives 1000, and 1000 stays 1000.
				if (gameThread.getBestDepth() >= 1000) {
					gameThread.setBestDepth(1000);
				} else {
					gameThread.setBestDepth(gameThread
							.getBestDepth() + 1);
				}
				depthview.setText(String.valueOf(gameThread
						.getBestDepth()));
			}
		});
		// The hold listener returns false, so a tap still reaches the click listener above. A hold
		// longer than 500 ms starts the +5 repeat.
		depthup.setOnTouchListener(new HoldIncreaseListener(this, depthview));
		depthdown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GamePrefs.effectsEnabled) {
					soundManager.clickSound.play(GamePrefs.effectsVolume);
				}
				// The floor is 10: 11 gives 10, and 10 stays 10.
				if (gameThread.getBestDepth() <= 10) {
					gameThread.setBestDepth(10);
				} else {
					gameThread.setBestDepth(gameThread
							.getBestDepth() - 1);
				}
				depthview.setText(String.valueOf(gameThread
						.getBestDepth()));
			}
		});
		depthdown
				.setOnTouchListener(new HoldDecreaseListener(this, depthview));
		// The value view only displays the number. It is disabled and the keyboard is hidden, so
		// the number changes only through the buttons.
		depthview.setEnabled(false);
		setdepth.show();
	}

	/**
	 * Handles sm commands, where command[1] picks the banner form. Each form returns early when
	 * its fields are missing. For example, "mail" needs the sender and text at [2] and [3] and
	 * shows "sender:text" on the top line, while "text" writes [2] to the bottom line.
	 */
	private void showBannerText(String[] command) {
		if (command[1].equals("locmessage")) {
			if (command.length < 3) {
				return;
			}
			ScrollingBanner.setTopText(command[2]);
		}
		if (command[1].equals("mail")) {
			if (command.length < 4) {
				return;
			}
			ScrollingBanner.setTopText(command[2] + ":" + command[3]);
		}
		if (command[1].equals("privatemail")) {
			if (command.length < 4) {
				return;
			}
			ScrollingBanner.setTopText("ЛИЧНОЕ СООБЩЕНИЕ от "
					+ command[2] + ":" + command[3]);
			// The mail icon starts the spin badge. A short tap on it opens the chat in
			// SurfaceTouchListener.
			SpinBadge.start(BitmapFactory.decodeResource(getResources(),
					R.drawable.mail));
		}
		if (command[1].equals("text")) {
			if (command.length < 3) {
				return;
			}
			ScrollingBanner.setBottomText(command[2]);
		}
	}

	/**
	 * Handles the pw reply and needs at least five elements, or it throws on command[4].
	 * command[1] equal to "1" sets the first flag. The last argument is false here and true in
	 * showInfoDialog.
	 */
	private void showPopupMessage(String[] command) {
		AppLog.logInfo("Dialog", command[1] + "  "
				+ command[2]);
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {

		}
		if (command[1].equals("1")) {
			panelManager.enqueue(command[2], command[3], command[4],
					true, false);
		} else {
			panelManager.enqueue(command[2], command[3], command[4],
					false, false);
		}
	}

	/**
	 * Handles the dpw reply and also shows the counter badge. A short tap on that badge calls
	 * showNextSecond and hides the badge.
	 */
	private void showInfoDialog(String[] command) {
		CounterBadge.show(BitmapFactory.decodeResource(getResources(),
				R.drawable.info));
		if (command[1].equals("1")) {
			panelManager.enqueue(command[2], command[3], command[4],
					true, true);
		} else {
			panelManager.enqueue(command[2], command[3], command[4],
					false, true);
		}
	}

	/**
	 * Passes the raw command[1] string to the thread to parse.
	 */
	private void onWeatherChanged(String[] command) {
		gameThread.setWeatherData(command[1]);
	}

	/**
	 * The flag changes only on "ok"; any other reply leaves GamePrefs.stealthOn as it was.
	 */
	private void onStealthOn(String kind) {
		if (kind.equals("ok")) {
			GamePrefs.stealthOn = true;
		}
	}

	private void onStealthOff(String kind) {
		if (kind.equals("ok")) {
			GamePrefs.stealthOn = false;
		}
	}

	/**
	 * Shared by the setspin, setkat, setles, setkru, setbait and dropitem replies. It always
	 * requests jupdate and closes the popup, and it resets the thread unless the reply is "not
	 * possible".
	 */
	private void onSetResult(String result) {
		// сбросить поплавку
		BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {
		}
		if (!result.equals("not possible")) {
			// при удачной установке - возвращем поплавок
			gameThread.resetToIdle();
		}
	}

	/**
	 * The result is not inspected; jupdate is requested either way.
	 */
	private void onDropFish(String result) {
		BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
	}

	/**
	 * Called by the game thread and posted to the handler. Each post shows its own message and
	 * runs its own task, even when a second call comes before the first post runs.
	 */
	private class MessageCallback implements
			PairCallback<String, Task> {

		@Override
		public void accept(final String msg, final Task task) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// showWaitDialog closes popupDialog first, then the task runs on the UI
					// thread.
					showWaitDialog(msg);
					if (task != null) {
						task.run();
					}
				}
			});
		}

	}

	/**
	 * The task runs only when OK is pressed. Dismissing the alert runs nothing. Each alert keeps
	 * its own title and task.
	 */
	private class AlertCallback implements PairCallback<String, Task> {

		@Override
		public void accept(final String title, final Task task) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The only button is the positive one, and it runs the task.
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setPositiveButton("OK",
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (task != null) {
										task.run();
									}
								}
							});

					AlertDialog dialog = builder.create();
					dialog.setTitle(title);
					dialog.show();
				}
			});
		}
	}

	/**
	 * A short tap (under GamePrefs.tapTimeout) is checked against the spin badge, the counter
	 * badge, the preview frame and the menu button, in that order, and the first hit wins. Long
	 * presses and taps elsewhere go to onTouchUp with their duration. It returns true to keep
	 * getting MOVE and UP.
	 */
	private class SurfaceTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				gameThread.onTouchDown(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				gameThread.onTouchMove(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Tap length is the UP time minus the DOWN time in ms. If tapTimeout were 200, a
				// 150 ms tap on the spin badge would open the chat and the thread would get no UP.
				if ((event.getEventTime() - event.getDownTime() < GamePrefs.tapTimeout)
						&& SpinBadge.contains((int) event.getX(), (int) event.getY())) {
					showChat();
				} else if ((event.getEventTime() - event.getDownTime() < GamePrefs.tapTimeout)
						&& CounterBadge.contains((int) event.getX(),
								(int) event.getY())) {
					panelManager.showNextSecond();
					CounterBadge.hide();
				} else if ((event.getEventTime() - event.getDownTime() < GamePrefs.tapTimeout)
						&& PreviewFrame.contains((int) event.getX(),
								(int) event.getY())) {
					// The length counts empty slots as well.
					if (PlayerState.getNagivkiSlots().length > 0) {
						showBaitMenu();
					}
				} else if ((event.getEventTime() - event.getDownTime() < GamePrefs.tapTimeout)
						&& gameThread.getMenuButton().contains((int) event.getX(), (int) event.getY())) {
					// показать меню
					showBottomMenu();
				} else {
					// Only this branch passes the UP to the thread, so for a badge tap the thread
					// sees DOWN and MOVE without a matching UP.
					gameThread.onTouchUp(event.getX(), event.getY(),
							event.getEventTime() - event.getDownTime());
				}
			}
			return true;
		}

		private void showBottomMenu() {
			// The popup is anchored at the menu button's position as reported by the thread.
			bottomMenu.showAtPoint(gameThread.getMenuButton().getPosition());
		}
	}

	/**
	 * These send "pa/<id>/1" to switch on and "pa/<id>/0" to switch off. The inform variant sends
	 * the same off message.
	 */
	private void sendPaOn(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext,
				"pa/" + id.toString() + "/1");
	}

	private void sendPaOff(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext,
				"pa/" + id.toString() + "/0");
	}

	private void sendPaInform(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext,
				"pa/" + id.toString() + "/0");
	}

	private void sendDpaOn(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext, "dpa/"
				+ id.toString() + "/1");
	}

	private void sendDpaOff(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext, "dpa/"
				+ id.toString() + "/0");
	}

	private void sendDpaInform(Object id) {
		BroadcastSender.sendSessionBroadcast(appContext, "dpa/"
				+ id.toString() + "/0");
	}

	/**
	 * Empty callback passed to panelManager as one of its second listeners.
	 */
	private void ignoreCallback() {
	}

	/**
	 * Passed to panelManager in onCreate as the last second listener.
	 */
	private void clearInfoPanel() {
		CounterBadge.release();
	}

	/**
	 * Called on each clock broadcast. It updates day and night when the thread exists and decays
	 * energy. When the minute is divisible by 10 and energy is below 10 it sets a bottom hint;
	 * minute 30 with energy 7 shows it, minute 31 does not.
	 */
	private void refreshStatus() {
		if (gameThread != null) {
			gameThread.updateDayNight();
		}
		EnergyBar.decayEnergy();
		if ((GameTime.getMinute() % 10 == 0) && (EnergyBar.getEnergy() < 10)) {
			ScrollingBanner.setBottomText("Отведать бы чего-нибудь...");
		}
	}

	/**
	 * Saves hunger and opens the login activity with CLEAR_TOP. The warning text is not shown
	 * here.
	 */
	@Override
	protected void onConnectionClosed(String warning) {
		hideWaitDialog();
		GamePrefs.saveHunger(appContext);
		Intent auth = new Intent(this, Auth.class);
		auth.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(auth);
		finish();
	}

	/**
	 * Dispatches on the header with separate exact equals checks. The headers are distinct
	 * literals, so at most one branch runs per call, and handlers read their first value from
	 * command[1].
	 */
	@Override
	protected void onServerCommand(String header, String[] command, String data) {
		if (header.equals("jupdate")) {
			onJUpdate(data);
		}
		if (header.equals("return")) {
			onReturnResult(command[1]);
		}
		// NotificationCenter stores the message first, so refreshChat can show it, then the banner
		// is updated.
		if (header.equals("sm")) {
			NotificationCenter.getInstance()
					.handleCommand(command);
			if (chatPanel != null) {
				chatPanel.refreshChat();
			}
			showBannerText(command);
		}
		if (header.equals("getuserinfo")) {
			hideWaitDialog();
			if (command[1].equals("not possible")) {
				return;
			}
			// The profile page opens only while this activity is active, with the raw reply passed
			// as the userinfo extra.
			if (isActive()) {
				Intent uinfo = new Intent(this, UserPage.class);
				uinfo.putExtra("userinfo", data);
				startActivity(uinfo);
			}
		}
		if (header.equals("near")) {
			onNearList(command);
		}
		if (header.equals("genfish")) {
			onGenFish(command[1]);
		}
		if (header.equals("setspin")) {
			onSetResult(command[1]);
		}
		if (header.equals("setkat")) {
			onSetResult(command[1]);
		}
		if (header.equals("setles")) {
			onSetResult(command[1]);
		}
		if (header.equals("setkru")) {
			onSetResult(command[1]);
		}
		if (header.equals("setbait")) {
			onSetResult(command[1]);
		}
		if (header.equals("dropitem")) {
			onSetResult(command[1]);
		}
		if (header.equals("dropfish")) {
			onDropFish(command[1]);
		}
		if (header.equals("fishfree")) {
			onFishFreeResult(command);
		}
		if (header.equals("savefish")) {
			showSaveFishDialog(command);
		}
		if (header.equals("stelthon")) {
			onStealthOn(command[1]);
		}
		if (header.equals("stelthoff")) {
			onStealthOff(command[1]);
		}
		if (header.equals("pw")) {
			showPopupMessage(command);
		}
		if (header.equals("dpw")) {
			showInfoDialog(command);
		}
		if (header.equals("w")) {
			onWeatherChanged(command);
		}
	}

	/**
	 * Closes the tracked popup before delegating, so the wait dialog replaces an open bait menu.
	 */
	@Override
	public void showWaitDialog(String message) {
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {
		}
		super.showWaitDialog(message);
	}

	/**
	 * Logs when the garbage collector finalizes this activity.
	 */
	@Override
	protected void finalize() throws Throwable {
		AppLog.logInfo(this.getClass().getSimpleName(),
				"FINALIZE");
		super.finalize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		display = getWindowManager().getDefaultDisplay();
		// onDestroy unregisters this receiver inside a try.
		registerReceiver(clockReceiver, new IntentFilter(
				BroadcastSender.timeKey));
		touchListener = new SurfaceTouchListener();
		surfaceView = (SurfaceView) findViewById(R.id.locationcanvas_);
		surfaceView.setOnTouchListener(touchListener);
		// Created on the UI thread. decreaseByFive, increaseByFive and both callbacks post to it.
		handler = new Handler();
		surfaceHolder = surfaceView.getHolder();

		// clean sprites
		ParticleSystem.clear();
		ScrollingBanner.clear();
		PreviewFrame.clear();
		panelManager = new DialogQueue(
				appContext);
		// The pa/ senders become the first listeners (on, off, inform). The dpa/ senders become
		// the second, together with ignoreCallback and clearInfoPanel.
		panelManager.setFirstListeners(o -> sendPaOn(o), o -> sendPaOff(o),
				o -> sendPaInform(o));
		panelManager.setSecondListeners(o -> sendDpaOn(o), o -> sendDpaOff(o),
				o -> sendDpaInform(o), () -> ignoreCallback(),
				() -> clearInfoPanel());
		initBaitAdapter();
		try {
			gameThread = new FishingThread(this, surfaceHolder);
			// As a daemon it does not keep the process alive. notifier and toast are assigned
			// before start().
			gameThread.setDaemon(true);
			gameThread.setSize(display.getWidth(), display.getHeight());
			gameThread.notifier = new MessageCallback();
			gameThread.toast = new AlertCallback();
			gameThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logError(getClass().getSimpleName(), "LOC_START", e);
			Intent bazaIntent = new Intent(this, baza.class);
			bazaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(bazaIntent);
			GameNotifier.showToast(this, "Ошибка загрузки локации",
					1500);
			this.finish();
			return;
		}
		// Ids 201 to 204 are handled in the switch below. The addAction order sets the shown
		// order: chat, bag, depth, profile.
		bottomMenu = new ActionPopup(appContext,
				LinearLayout.VERTICAL);
		bottomMenu.addAction(new ActionItem(203, "ЧАТ",
				AssetLoader.getDrawable(appContext.getResources(),
						R.drawable.rupor)));
		bottomMenu.addAction(new ActionItem(201, "РЮКЗАК",
				AssetLoader.getDrawable(appContext.getResources(),
						R.drawable.button_tobag)));
		bottomMenu.addAction(new ActionItem(204, "ГЛУБИНА",
				AssetLoader.getDrawable(appContext.getResources(),
						R.drawable.depp_change)));
		bottomMenu.addAction(new ActionItem(202, "МОЙ ПРОФИЛЬ",
				AssetLoader.getDrawable(appContext.getResources(),
						R.drawable.userinfo_big)));
		bottomMenu
				.setListener(new com.game.mrr.gui_helpers.popup.ActionPopup.OnActionListener() {
					@Override
					public void onActionSelected(
							com.game.mrr.gui_helpers.popup.ActionPopup popup,
							int position, int actionId, Object data) {
						switch (actionId) {
						case 201:
							if (GamePrefs.effectsEnabled) {
								soundManager.clickSound.play(GamePrefs.effectsVolume);
							}
							// склад
							Intent basketIntent = new Intent(appContext,
									BagMain.class);
							startActivity(basketIntent);
							break;
						case 202:
							if (GamePrefs.effectsEnabled) {
								soundManager.clickSound.play(GamePrefs.effectsVolume);
							}
							// Requests the player's own profile, and the getuserinfo reply opens
							// UserPage.
							showWaitDialog("Загрузка..");
							BroadcastSender.sendSessionBroadcast(appContext,
									"getuserinfo/"
											+ PlayerState.getPlayerName());
							break;
						case 203:
							if (GamePrefs.effectsEnabled) {
								soundManager.clickSound.play(GamePrefs.effectsVolume);
							}
							showChat();
							break;
						case 204:
							if (GamePrefs.effectsEnabled) {
								soundManager.clickSound.play(GamePrefs.effectsVolume);
							}
							showDeepDialog();
							break;
						default:
							break;
						}
					}
				});
		// The thread is reset and reloaded when CallStateListener runs this task.
		phoneListener = new CallStateListener(new IoTask() {
			@Override
			public void run() {
				gameThread.resetAndReload();
			}
		});
		TelephonyManager telephonyManager = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// appContext is cast to BaseGameActivity to reach the application's sound manager.
		soundBank = ((GameApplication) ((BaseGameActivity) appContext)
				.getApplication()).getSoundManager();
	}

	@Override
	protected void onDestroy() {
		// Order: panels and badges, phone listener, dialogs, the thread (stopped, paused, then
		// joined), hunger save, receiver, and music last.
		super.onDestroy();
		panelManager.clearAll();
		SpinBadge.release();
		CounterBadge.release();
		PreviewFrame.clear();
		// A thread that failed to start returned from onCreate before the phone listener and the
		// sound bank were set.
		if (phoneListener != null)
			((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (chatPanel != null) {
			if (chatPanel.isShowing()) {
				chatPanel.dismiss();
			}
		}
		if (spinner != null) {
			spinner.detachFromWindow();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		NotificationCenter.getInstance().clear();
		try {
			closeContextMenu();
			closeOptionsMenu();
		} catch (Exception ex) {

		}
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {
		}
		try {
			gameThread.stopTimer();
			gameThread.onPause();
			boolean retry = true;
			while (retry) {
				try {
					// Waits up to 1 s. Only an interrupt repeats the loop; a timeout also ends it,
					// so the thread may still be running when the field is set to null.
					gameThread.join(1000);
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			gameThread = null;
		} catch (Exception e) {
		}
		// Hunger is saved here and in onConnectionClosed.
		GamePrefs.saveHunger(appContext);
		try {
			unregisterReceiver(clockReceiver);
		} catch (Exception e) {
		}
		// soundBank stays null when onCreate returned early.
		if (soundBank == null)
			return;
		if (soundBank.dayMusic.isPlaying()) {
			soundBank.dayMusic.stop();
		}
		if (soundBank.nightMusic.isPlaying()) {
			soundBank.nightMusic.stop();
		}
		if (soundBank.katushkaMusic.isPlaying()) {
			soundBank.katushkaMusic.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Yes shows a wait dialog and sends return, and onReturnResult
		// leaves the screen; No does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder ask = new AlertDialog.Builder(appContext);
			ask.setIcon(R.drawable.logo_48);
			ask.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if (GamePrefs.effectsEnabled) {
						soundManager.clickSound.play(GamePrefs.effectsVolume);
					}
					showWaitDialog("Уходим");
					BroadcastSender.sendSessionBroadcast(appContext,
							"return");
				}
			});
			ask.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			});
			ask.setMessage("Вы хотите вернуться на базу?");
			ask.show();
		}
		// a fixed key code is passed on, so the default back handling never runs
		return super.onKeyDown(KeyEvent.KEYCODE_0, event);
	}

	@Override
	protected void onPause() {
		try {
			if (popupDialog != null) {
				popupDialog.dismiss();
				popupDialog = null;
			}
		} catch (Exception e) {
		}
		// Only the day and night music stop here; onDestroy also stops the reel music.
		soundBank.dayMusic.stop();
		soundBank.nightMusic.stop();
		gameThread.setPaused(true);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The thread is unpaused before onTimeChanged is called.
		gameThread.setPaused(false);
		gameThread.onTimeChanged();
		super.onResume();
	}
}
