/*
 * Runs a tackle shop screen. It reads the raw shop resource into a nested map of categories and
 * items, lists the item names of the chosen category and shows the picked item's details.
 * Purchases go out as session broadcasts. onCreate starts ShopLoadTask, which parses the data and
 * then runs ItemListTask to fill the list and show item 0. Category rows and list taps change
 * category and itemIndex, which buildItemInfo reads. A buy reply from the server triggers a
 * "jupdate" request, and that reply refreshes PlayerState and the balance.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.AssetLoader;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FishShop extends BaseGameActivity {

	// Текущий итем и категория.
	String selectedItem[];
	/**
	 * category is the key into shopData, set to 0 to 5 by CategoryChange. itemIndex is both the
	 * list position and the key inside that category's map.
	 */
	int category, itemIndex;
	ImageView imageView; ListView listView; 
	TextView nameView, par1View , par2View, par3View;
	// Служебная переменна, сюда складываем инфу о том, что у нас в категориях.
	LinkedHashMap<Integer, HashMap<Integer, String[]>> shopData;  


	// Баланс счета /////////////////////////////////////////////////
	private void updateBalance() {
		TextView view_mon = (TextView) findViewById(R.id.plmonye);
		// Called on create and again after each "jupdate" reply, so the text follows the latest
		// parsed PlayerState.
		view_mon.setText("Ваш счет: " + String.valueOf(PlayerState.getMoney()));	
	}
	///////////////////////////////////////////////////////////////

	// Ответ сервера ///////////////////////////////
	
	@Override
	protected void onServerCommand(String command, String[] args, String message)
	{
		// args[1] is the reply text. "not possible" means the server refused the purchase.
		if (command.equals("buyitem")) 
			onBuyResult(args[1]);
		// The checks are separate ifs rather than else-ifs, but each command string matches at
		// most one of them.
		if (command.equals("getecho"))
			onEchoResult(args[1]);
		if (command.equals("jupdate")) 
			onDataUpdate(message);
	}
	
	// Показывание выбранного предмета
	private void showItemInfo() {
		// buildItemInfo also sets selectedItem as a side effect. Slot 0 is the name, slot 1 the
		// image path and slots 2 to 4 the parameter lines.
		String[] fL = buildItemInfo();
		//Установка текста
		nameView.setText(fL[0]);
		par1View.setText(fL[2]);
		par2View.setText(fL[3]);
		par3View.setText(fL[4]);
		// The picture is loaded through AssetLoader using field 4 of the item record as its path.
		imageView.setImageDrawable(new BitmapDrawable(appContext.getResources(), AssetLoader.loadBitmap(appContext, fL[1])));
		
	}
	
	// Выбираем текущую категорию
	public void CategoryChange(View view) {
		animatePress(view);
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume)  ;
		TableRow r = (TableRow) view;
		// These indexes are also shopData keys, which are the positions of the '@' sections in the
		// shop resource, so the rows follow the section order.
		if (r.getId() == R.id.SpinRow) category = 0;
		if (r.getId() == R.id.KatRow) category = 1;
		if (r.getId() == R.id.LesRow) category = 2;
		if (r.getId() == R.id.KruRow) category = 3;
		if (r.getId() == R.id.BaitRow) category = 4;
		if (r.getId() == R.id.OtherRow) category = 5;
		// Resetting to the first item keeps the index valid when the new category is shorter.
		// ItemListTask then rebuilds the list and shows item 0.
		itemIndex = 0;
		new ItemListTask().execute();
	}

	// Кнопка покупки:
	public void Buy(View view) {
		if (GamePrefs.effectsEnabled)
			soundManager.clickSound.play(GamePrefs.effectsVolume)  ;
		// selectedItem is the last item shown, and its field 2 is the price. For example, with
		// money 150 and a price of "200", only the toast appears and nothing is sent.
		if (PlayerState.getMoney()<Integer.parseInt(selectedItem[2])) {
		    GameNotifier.showToast(this, "Недостаточно средств", 1500);
		} else {
			showWaitDialog("Покупка...");
			// Category 5 sends plain "getecho", and its reply goes to onEchoResult. Other
			// categories send, for example, "buyitem/2/3" for item 3 of category 2.
			if (category!=5) BroadcastSender.sendSessionBroadcast(appContext, "buyitem/" + category + "/" + itemIndex);
			else BroadcastSender.sendSessionBroadcast(appContext, "getecho");
		}
	}
	 
	// Ответ Сервера:
	private void onDataUpdate(String message) {
		// The first 8 characters of message are skipped before parsing. A shorter message throws.
		PlayerState.parseState(message.substring(8));
		updateBalance();
		// An empty player name after parsing counts as a failed update and triggers a disconnect
		// broadcast.
		if (PlayerState.getPlayerName().length()<=0) 
			BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
		// Closes the "Обновление" dialog opened by the buy or echo reply handler.
		hideWaitDialog();
	}

	// Result Эхо:
	private void onEchoResult(String response) {
		hideWaitDialog();
		// For this command "not possible" means the purchase is impossible, while the same reply
		// to "buyitem" is shown as a full backpack.
		if (response.equals("not possible")) {
		    GameNotifier.showToast(this, "Покупка невозможна.", 1500);
		} else {
		    GameNotifier.showToast(this, "Вы приобрели - " + selectedItem[0] + "\r\nСпасибо за покупку!", 1500);
		    
		    if (GamePrefs.effectsEnabled)
		    	soundManager.kassaSound.play(GamePrefs.effectsVolume)  ;
		    
			// The dialog stays open until the "jupdate" reply reaches onDataUpdate.
			showWaitDialog("Обновление");
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate"); 
		} 
	}
	
	// Result Покупки:
	private void onBuyResult(String response) {
		if (response.equals("not possible")) {
		    GameNotifier.showToast(this, "Рюкзак переполнен.", 1500);
		    hideWaitDialog();
		} else {
			// The purchase dialog is closed first so the update dialog can open with its own text.
			hideWaitDialog();
		    GameNotifier.showToast(this, "Вы приобрели - " + selectedItem[0] + "\r\nСпасибо за покупку!", 1500);
		    if (GamePrefs.effectsEnabled)
		    	soundManager.kassaSound.play(GamePrefs.effectsVolume)  ;
			showWaitDialog("Обновление");
			BroadcastSender.sendSessionBroadcast(appContext, "jupdate"); 
			
		} 
	}
	
	// Обновление времени и дня:
	 private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		  // Runs on each timeKey broadcast. Index 1 of GameTime.getDisplay() is the time and index
		  // 0 is the day name.
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // Views are looked up on every broadcast, and the null checks skip either missing
			  // view.
			  TextView txtTime = (TextView) findViewById(R.id.Timefield);
			  TextView txtDay = (TextView) findViewById(R.id.dayname);
			  if (txtTime!=null)  txtTime.setText(GameTime.getDisplay()[1]); 
			  if (txtDay!=null)  txtDay.setText(GameTime.getDisplay()[0]);   
		  }
	};
	
	// Когда выходим из активити:
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The error is printed and ignored, so super.onDestroy still runs.
			unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();	
	}		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fishshop);
			
			category = 0; itemIndex = 0;
			
			IntentFilter receIntentFilter = new IntentFilter(BroadcastSender.timeKey);
			// Registered for the time broadcast here and unregistered in onDestroy.
			registerReceiver(timeReceiver, receIntentFilter);
			
			nameView = (TextView) findViewById(R.id.ShInName);
			par1View = (TextView) findViewById(R.id.ShInPar1);
			par2View = (TextView) findViewById(R.id.ShInPar2);
			par3View = (TextView) findViewById(R.id.ShInPar3);
			imageView = (ImageView) findViewById(R.id.ShInImage);
			listView = (ListView) findViewById(R.id.testlist);
			// Filled on the background thread by ShopLoadTask and read on the UI thread only after
			// its onPostExecute.
			shopData = new LinkedHashMap<Integer, HashMap<Integer, String[]>>();
			
			//Загрузить все данные магазина.
			new ShopLoadTask().execute("");
			
			// Реагирование на выбор предмета в списке
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// List positions equal category map keys because both run 0..n-1 in parse
					// order.
					itemIndex = position;
					showItemInfo();
					if (GamePrefs.effectsEnabled)
						soundManager.clickSound.play(GamePrefs.effectsVolume)  ;
				}
			});
			
			updateBalance();
			
	}

	
	
	private class ShopLoadTask extends AsyncTask<String, Void, String> {
		
		// Загружаем в память данные о магазине
		@Override
		protected String doInBackground(String... params) {
			Resources resources = appContext.getResources();
		    InputStream inputStream = resources.openRawResource(R.raw.shop);
			InputStreamReader inputreader = null;
			StringBuffer data = null;
				
				try {
				  if (inputStream==null) throw new Exception("File Does Not Exis");
					inputreader =  new InputStreamReader(inputStream, "UTF-8");
					
					int read; data = new StringBuffer();
					// Reads one character at a time until end of stream.
					while ((read = inputreader.read()) > -1) 
						data.append((char)read);
				      inputreader.close();
				      inputStream.close();
				} catch (Exception e) {	e.printStackTrace();
						AppLog.logError(ShopLoadTask.class.getSimpleName(), "ЗАГРУЗКА", e);
				}
			
			// Line breaks become '-' and each "--" pair is then removed. For example, "a,b\r\nc"
			// becomes "a,b--c" and then "a,bc", while a lone '\n' leaves a single '-' in the text.
			String sData = data.toString();
			sData = sData.replace('\r', '-');
			sData = sData.replace('\n', '-');
			sData = sData.replaceAll("--", "");
			
			// разбираем данные о магазине по категориям:
			String[] cat = sData.split("\\@");
			// Sections are separated by '@', items by '|' and fields by ','.
			for (int i=0; i<cat.length; i++) {
				LinkedHashMap<Integer, String[]> catData = new LinkedHashMap<Integer, String[]>();
				String[] dat = cat[i].split("\\|");
				for (int k=0; k<dat.length; k++) {
					String[] item = dat[k].split("\\,");
					// A record with fewer than 5 fields ends its category. Because this is break
					// and not continue, in "a,1,2,3,p|x|b,1,2,3,q" only the first item is kept.
					if (item.length<5) break;
					catData.put(k, item);
				}
				shopData.put(i, catData);
			}
			
			return null;
			
			
		}

		@Override
		protected void onPostExecute(String result) {
			hideWaitDialog();
			// With the data parsed, ItemListTask fills the list for the current category.
			new ItemListTask().execute();
			super.onPostExecute(result);
		}
		
	    @Override
	    protected void onPreExecute() {
	    	showWaitDialogNow("Загрузка..");
	    	super.onPreExecute();
	    }

		

	}
	 
	/**
	 * The background step does nothing. The task only runs the list rebuild on the UI thread
	 * between opening and closing the wait dialog.
	 */
	private class ItemListTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		
		// Приходится создавать коллекцию с данными и вставлять в аденптер
		@Override
		protected void onPostExecute(String result) {
			// The list is filled before showItemInfo so the details match the first row.
			populateList();
			showItemInfo();
			hideWaitDialog();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			showWaitDialogNow("Загрузка..");
			super.onPreExecute();
		}

	}
	
	// Выбираем информацию о предмете:
	private String[] buildItemInfo() {
		String[] result = new String[6];
		// Requires shopData to be loaded and itemIndex to exist in the category.
		selectedItem = shopData.get(category).get(itemIndex);
		result[0] = selectedItem[0]; //Имя
		// Record fields are: 0 name, 1 weight or power, 2 price, 3 condition, length or count, and
		// 4 image path.
		result[1] = selectedItem[4]; //Путь до файла с изображением
		if (category==0) { 
			result[2] = "Вес - " + selectedItem[1] + "кг.";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			// Condition is stored in tenths and divided with integer division, so "875" displays
			// as 87%.
			result[4] = "Состояние - " + String.valueOf(Integer.parseInt(selectedItem[3])/10) + "%";
		}
		if (category==1) { 
			result[2] = "Мощность - " + selectedItem[1] + "%";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			result[4] = "Состояние - " + String.valueOf(Integer.parseInt(selectedItem[3])/10) + "%";
		}
		if (category==2) { 
			result[2] = "Вес - " + selectedItem[1] + "кг.";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			result[4] = "Длина - " + selectedItem[3] + "м.";
		}		
		if (category==3) { 
			result[2] = "";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			result[4] = "Количество - " + selectedItem[3] + "шт.";
		}
		if (category==4) { 
			result[2] = "";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			result[4] = "Количество - " + selectedItem[3] + "шт.";
		}
		if (category==5) { 
			result[2] = "";
			result[3] = "Цена - " + selectedItem[2] + "руб.";
			result[4] = "";
		}
		return result;
	}

	// Список заполняется итемами текущей категории
	private List<Map<String,?>> buildItemList() {
		    Map<String,String> m;
		    
		    // Declared as HashMap, but the stored object is a LinkedHashMap, so values() returns
		    // items in insertion order and rows line up with itemIndex.
		    HashMap<Integer, String[]> currentCat = shopData.get(category);
		    List<Map<String,?>> items = new ArrayList<Map<String,?>>();
		    for (String[] item : currentCat.values()) {
			      m = new HashMap<String,String>();
			      m.put("name", item[0]);
			      items.add(m);
		    } 
		    return items;
	}
		
	// тут строится список названий предметов
	private void populateList() {
		    List<Map<String,?>> items = buildItemList(); //Создаем лист с данными о итемов
		    // The "name" key of each map is bound to the fish_shop_name text view of every
		    // shoprow.
		    SimpleAdapter adapter = new SimpleAdapter(this /*Activity*/, items, 
		    		R.layout.shoprow, new String[] { "name" }, new int[] { R.id.fish_shop_name });
		    listView.setAdapter(adapter); //адаптер для связки списков с данными отображения
	}
	
	
	// ниже анимация.
	private void animatePress(View view) {
		// Scales from 90% to full size around the view's centre over 150 ms.
		Animation anim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setDuration(150);
		anim.setRepeatCount(0);
		view.startAnimation(anim);
	}
	
	/**
	 * A closed connection closes this screen and returns to Auth, clearing activities above it.
	 */
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		Intent in = new Intent(this, Auth.class);
		// SINGLE_TOP together with CLEAR_TOP lets an Auth instance already on the stack be reused
		// rather than recreated.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
		finish();
	}
}
