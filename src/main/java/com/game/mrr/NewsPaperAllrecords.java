/*
 * Shows the server's list of all players' fish records. onCreate shows a wait dialog and
 * broadcasts a "getrec" request. The reply reaches onServerCommand, which passes it to
 * onRecordsReceived; that method fills the records field and calls bindList, which turns each
 * record into four text fields of a shared row layout through buildRows. A "jupdate" reply
 * refreshes PlayerState instead, a closed connection returns to Auth, and timeReceiver keeps the
 * game clock on screen while the activity lives.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPaperAllrecords extends BaseGameActivity{
	/**
	 * One '#'-separated string per record; it stays empty until the "getrec" reply replaces it.
	 */
	List<String> records=new ArrayList<String>();
	private List<Map<String, ?>> buildRows()
	{
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		   for (String record:records)
		   {
			   Map<String, Object> map = new HashMap<String, Object>();
			   // The fields are, in order, fish name, weight in grams, bait, fisher and location,
			   // so a record needs at least five of them.
			   String[] s=record.split("\\#");
			   if (s.length<5)			   	
			   {
				   AppLog.logInfo(this.getClass().getSimpleName(), "ERROR PARSE RECORDS:"+record);
				   // A short record ends the loop, so that record and every one after it are left
				   // out, while earlier rows are still shown.
				   break;
			   }
			   map.put("fish", s[0]);
			   // Integer.parseInt throws on a non-numeric weight field, and nothing in this method
			   // catches it.
			   map.put("field1", "вес: "+formatWeight(Integer.parseInt(s[1])));
			   map.put("field2", "рыбак: "+s[3]);
			   map.put("field3", "наживка: "+s[2].toLowerCase()+"\r\nлокация: "+s[4]);
			   result.add(map);
		   }
		return result;
	}	
	private void onRecordsReceived(String arg){
		hideWaitDialog();
		// The first seven characters of the message are dropped before splitting on '/'.
		// Arrays.asList returns a fixed-size list.
		records=Arrays.asList(arg.substring(7).split("\\/"));
		bindList();
	}
	private void applyUpdate(String arg){
		hideWaitDialog();
		PlayerState.parseState(arg.substring(8));
        // An empty player name after parsing counts as a failed update and triggers a disconnect
        // broadcast.
        if (PlayerState.getPlayerName().length()<=0){
        	BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
        }
        
	}	

	private void bindList(){
		 ListView listRecords = (ListView)findViewById(R.id.news_all_recordslist);
		 SimpleAdapter adapter = new SimpleAdapter(this, buildRows(), R.layout.news_price_row, new String[] {"fish","field1","field2","field3"},
					new int[] {R.id.news_price_row_bigtext, R.id.news_price_row_text1,R.id.news_price_row_text2,R.id.news_price_row_text3});
		  listRecords.setAdapter(adapter);
	}
    private String formatWeight(int weight){
    	String w=String.valueOf(weight)+" гр.";
    	// The test is strictly above 1000. So 1000 stays "1000 гр.", 1500 becomes "1.5 кг.", and
    	// 2000 becomes "2.0 кг." because of the float division.
    	if (weight>1000){
    		   w=String.valueOf((float)weight/1000) +" кг.";    		   
    	}
    	return w;
    }

	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		Intent intent=new Intent(this,Auth.class);
		// CLEAR_TOP removes the activities stacked above an existing Auth, and finish also closes
		// this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();	
		
	}
	@Override
	protected void onServerCommand(String command,String[] args, String message) {
		if (command.equals("jupdate")) {
			applyUpdate(message);
		}
		if (command.equals("getrec")) {
			onRecordsReceived(message);
			
		}		
	}  	
	BroadcastReceiver timeReceiver = new BroadcastReceiver(){						
		public void onReceive(Context context, Intent intent) {
			TextView timefield = (TextView)findViewById(R.id.Timefield);
        	TextView timename=(TextView)findViewById(R.id.dayname);
        	
        	// Index 1 of GameTime.getDisplay() is the time and index 0 is the day name; the null
        	// checks cover layouts that lack these views.
        	if (timefield!=null)timefield.setText(GameTime.getDisplay()[1]);
        	if (timename!=null)timename.setText(GameTime.getDisplay()[0]);
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper_allrecords);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
		showWaitDialog("Обновление");
		BroadcastSender.sendSessionBroadcast(appContext, "getrec");
	}
	@Override
	protected void onDestroy(){
		 try{			
			 // unregisterReceiver throws if the receiver is not registered, so the call is
			 // wrapped.
			 unregisterReceiver(timeReceiver);
		 }catch(Exception e){
			 
		 }
		super.onDestroy();
	}
}
