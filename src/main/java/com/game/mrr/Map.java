/*
 * Shows a map of selectable points read from a raw resource on every start. Each point becomes a
 * checkable marker in a relative layout, positioned on a grid 240 units wide that is scaled to the
 * layout's pixel width. Selecting a marker unchecks the others. Tapping an unselected marker only
 * shows its name, while tapping the selected one stores the target in GamePrefs and sends
 * "go/1/<name>". The "go" reply either shows its text as an error or opens Location, and a
 * "jupdate" reply refreshes PlayerState.
 */
package com.game.mrr;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.TouchCheckBox;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.NotificationCenter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//
// Класс - Карта: 
// Логика класса:
// 		1. При загрузке берем и разбираем точки карты из файла.
//				- При нажатии на выбранную точку отправляем на сервер запрос на переезд...
//		2. Когда получили ответ "ok" - переходим в локацию...
//
public class Map extends BaseGameActivity {

	/**
	 * A shared scale animation, rebuilt for each point in showPoints. The last instance is the one
	 * played on clicks.
	 */
	private Animation pointAnimation;
	/**
	 * Holds the markers currently in the layout so SelectionListener can uncheck them all.
	 */
	private List<TouchCheckBox> checkables = new ArrayList<TouchCheckBox>();
	
	// Результат нажатия входа в локацию:
	private void onGoResult(String result) {
		hideWaitDialog();
		// Any reply other than "ok" is shown to the player as-is.
		if (!result.equals("ok"))
			GameNotifier.showToast(appContext, result, 1500);
		else {
			NotificationCenter.getInstance().clear();
			Intent intent = new Intent(Map.this, Location.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	// Результат нажатия обновиться:
	private void onUpdateResult(String message) {
		hideWaitDialog();
		// The first 8 characters of message are skipped. An empty player name afterwards counts as
		// a failed update.
		PlayerState.parseState(message.substring(8));
		if (PlayerState.getPlayerName().length()<=0) 
				BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
	}

	// Прорисовка точки:
	private TouchCheckBox createPoint(String name, String location, int zoom, Float x, Float y, int nInd) {
		TouchCheckBox res = new TouchCheckBox(this);
		RelativeLayout.LayoutParams params;
		res.setButtonDrawable(R.drawable.pointer_checker);
		// The width wraps its content, and the height is 32 grid units scaled to pixels.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, scaleToScreen(32f));
		// Grid x and y become left and top margins in pixels.
		params.setMargins(scaleToScreen(x), scaleToScreen(y), 0, 0);
		res.setLayoutParams(params);
		res.setTag(new MapPoint(name, location, zoom));
		res.setOnCheckedChangeListener(new SelectionListener());
		res.setOnClickListener(new PointClickListener()) ;
		res.setId(nextPointId); nextPointId++;
		res.setAnimation(pointAnimation);
		return res;
	}
	/**
	 * A static counter, so marker ids keep increasing across instances of this screen.
	 */
	private static int nextPointId; //Счетчик кнопок
	private void showPoints(List<String> points) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.maprelative);
		// Points loaded by an earlier start are replaced, not added to.
		layout.removeAllViews();
		checkables.clear();
		TouchCheckBox p;
		for (int i = 0; i < points.size(); i++) {
			// A record has the form x/y/name/locationId/zoom, and shorter records are skipped. For
			// example, "120/60/Lake/7/2" places a marker at grid 120,60 named Lake with location
			// 7.
			String[] s = (points.get(i)).split("\\/");
			if (s.length < 5) continue;
			p = createPoint(s[2], s[3], Integer.parseInt(s[4]), 
					Float.parseFloat(s[0]), Float.parseFloat(s[1]), i + 1);
			// Each marker gets its own animation, offset by i*5 ms, so the markers scale up one
			// after another.
			pointAnimation = new ScaleAnimation(0.7f, 1.3f, 0.7f, 1.3f, scaleToScreen(13f), scaleToScreen(13f));
			pointAnimation.setDuration(150); pointAnimation.setStartOffset(i * 5);
			p.setAnimation(pointAnimation);
			layout.addView(p); 
			checkables.add(p);
			}
		// A fresh animation with no offset is left in place for click feedback.
		pointAnimation = new ScaleAnimation(0.7f, 1.3f, 0.7f, 1.3f, scaleToScreen(13f), scaleToScreen(13f));
		pointAnimation.setDuration(150);
	}
	
	// Пересчет координаты из сетки шириной 240 под ширину карты
	private int scaleToScreen(Float coord) {
		// Width is read at call time. With a layout 480 px wide, a coordinate of 120 gives
		// 480/240*120 = 240 px.
		return (int)(((RelativeLayout)findViewById(R.id.maprelative)).getWidth() / 240f * coord);
	}
	
	// Нажатие на точку:
	private class PointClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TouchCheckBox tcb = (TouchCheckBox) v;
			if (GamePrefs.effectsEnabled)
		    	soundManager.clickSound.play(GamePrefs.effectsVolume)  ;
			v.startAnimation(pointAnimation);
			// Если точка не выбрана, то просто выводим её название.
			if (!tcb.userChecked) {
				((TextView)findViewById(R.id.map_name))
					.setText(((MapPoint)tcb.getTag()).name);
				return;
			}
			MapPoint point = (MapPoint) v.getTag();
			// Both values are stored before the request is sent and stay set even if the server
			// refuses.
			GamePrefs.locationName = point.name; //Цель на карте
			GamePrefs.locationPath = "/location/" + point.locationId + "/"; //Цель на карте
			showWaitDialog("Переезжаем");
			// The request carries the point's name, not its location id.
			BroadcastSender.sendSessionBroadcast(appContext, "go/1/" + point.name);
		}
	}
	
	// Выбор точки - снимаем отметку с остальных:
	private class SelectionListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			// Every marker, including v, is unchecked, and then v gets back the state that fired
			// this call, which keeps at most one checked.
			for (RadioButton b : checkables)
				b.setChecked(false);
			v.setChecked(isChecked);
		}
	}
	
	private class MapPoint {
		public String name, locationId;
		public MapPoint(String name, String locationId, int zoom) {
			this.name = name;
			this.locationId = locationId;
		}
	}
	
	// Ответ сервера:
	@Override
	protected void onServerCommand(String command, String[] args, String message) {
		// Если команда на обновление:
		if (command.equals("jupdate")) onUpdateResult(message);
		// The "go" reply text is in args[1].
		if (command.equals("go")) onGoResult(args[1]);
	}
	
	// Ошибка сервера:
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		Intent in = new Intent(this, Auth.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
    }
	
	@Override
	protected void onDestroy() {
		checkables.clear();
		((RelativeLayout)findViewById(R.id.maprelative)).removeAllViews();
		super.onDestroy();
	}
	
	// Запускаем загрузку точек с памяти
	@Override
	public void onStart() {
		super.onStart();
        // Runs on every start, not only at creation, so returning to the screen reloads the
        // points.
        new MapLoadTask().execute();
	}
	
	// При старте загрузка данных в память с последующей разбивкой информации
	private class MapLoadTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			Resources resources = appContext.getResources();
		    InputStream inputStream = resources.openRawResource(R.raw.mappoint);
			InputStreamReader inputreader = null;
			StringBuffer data = null;
			try {
				  if (inputStream==null) throw new Exception("File Does Not Exis");
					inputreader =  new InputStreamReader(inputStream, "UTF-8");
					int read; data = new StringBuffer();
				      while (( read = inputreader.read()) > -1) 
				              data.append((char)read);
				      inputreader.close();
				      inputStream.close();
			  } catch (Exception e) {
				  e.printStackTrace();
				  AppLog.logError(MapLoadTask.class.getSimpleName(), "MAP_LOAD", e);	
			  }
			// Same line-break cleanup as the shop: "\r\n" becomes "--" and is removed, so records
			// on separate lines run together.
			String sData = data.toString();
			sData = sData.replace('\r', '-');
			sData = sData.replace('\n', '-');
			sData = sData.replaceAll("--", "");
			return sData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Point records are separated by ','.
			showPoints(Arrays.asList(result.split("\\,")));
			hideWaitDialog();
			super.onPostExecute(result);
		}
		@Override
	    protected void onPreExecute() {
	    	showWaitDialog("Загрузка карты");
	    	super.onPreExecute();
	    }
		

	}
}
