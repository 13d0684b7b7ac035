/*
 * Shows the server's fish price table. onCreate shows a wait dialog and broadcasts "getprice". On
 * the reply, onServerCommand closes the dialog and, unless the server answers "not possible",
 * passes the message to onPricesReceived. That method stores the entries in prices and calls
 * bindList, which fills the list through buildRows. Entries are separated by '#' and their fields
 * by '/', the reverse of the all-records screen. "jupdate" replies refresh PlayerState, and a
 * closed connection returns to Auth.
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

import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPaperPrice extends BaseGameActivity{
	/**
	 * One '/'-separated entry per fish; it stays empty until the "getprice" reply arrives.
	 */
	List<String> prices=new ArrayList<String>();
	private List<Map<String, ?>> buildRows()
	{
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		   for (String price:prices)
		   {
			   Map<String, Object> map = new HashMap<String, Object>();
			   // Fields are fish name, counted weight in grams, gram unit, price for that unit and
			   // grams per experience point; each entry needs at least five. For example,
			   // s[2]="100" and s[3]="5" give "цена: 5руб. за 100гр.".
			   String[] s=price.split("\\/");
			   map.put("fish", s[0]);
			   map.put("field1", "зачетный вес: "+formatWeight(Integer.parseInt(s[1])));
			   map.put("field2", "цена: "+s[3]+"руб. за "+s[2]+"гр.");
			   map.put("field3", "грамм за очко опыта: "+s[4]);
			   result.add(map);
		   }
		return result;
	}	
	private void onPricesReceived(String arg){
		hideWaitDialog();
		// The first nine characters of the message are dropped before splitting on '#'.
		// Arrays.asList returns a fixed-size list.
		prices=Arrays.asList(arg.substring(9).split("\\#"));
		bindList();
	}
	private void applyUpdate(String arg){	
		hideWaitDialog();
		PlayerState.parseState(arg.substring(8));
        // An empty player name after parsing is treated as a failed update and triggers a
        // disconnect broadcast.
        if (PlayerState.getPlayerName().length()<=0){
        	BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
        }
        
	}	
	private void bindList(){
		ListView listPrice = (ListView)findViewById(R.id.news_prace_list);
         SimpleAdapter adapter = new SimpleAdapter(this, buildRows(), R.layout.news_price_row, new String[] {"fish","field1","field2","field3"},
				new int[] {R.id.news_price_row_bigtext, R.id.news_price_row_text1,R.id.news_price_row_text2,R.id.news_price_row_text3});
		 listPrice.setAdapter(adapter);		
	}
    private String formatWeight(int weight){
    	String w=String.valueOf(weight)+" гр.";
    	// The test is strictly above 1000: 1000 stays "1000 гр." and 1200 becomes "1.2 кг.".
    	if (weight>1000){
    		   w=String.valueOf((float)weight/1000) +" кг.";    		   
    	}
    	return w;
    }
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		// CLEAR_TOP returns to an existing Auth and removes the activities above it; finish closes
		// this screen.
		Intent intent=new Intent(this,Auth.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();	
		
	}
	@Override
	protected void onServerCommand(String command,String[] args, String message) {
		if (command.equals("jupdate")) {
			applyUpdate(message);
		}	
		if (command.equals("getprice")) {
			// On "not possible" the wait dialog closes and the list is not rebuilt.
			hideWaitDialog();
			if (!args[1].equals("not possible"))
			onPricesReceived(message);
		}			
	} 
	BroadcastReceiver timeReceiver = new BroadcastReceiver(){						
		public void onReceive(Context context, Intent intent) {
			TextView timefield = (TextView)findViewById(R.id.Timefield);
        	TextView timename=(TextView)findViewById(R.id.dayname);
        	
        	if (timefield!=null)timefield.setText(GameTime.getDisplay()[1]);
        	// Index 1 of GameTime.getDisplay() is the time and index 0 is the day name; the null
        	// checks cover layouts without them.
        	if (timename!=null)timename.setText(GameTime.getDisplay()[0]);
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper_price);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
		showWaitDialog("Обновление");
		// The reply arrives later through onServerCommand, and the wait dialog stays up until
		// then.
		BroadcastSender.sendSessionBroadcast(appContext, "getprice");
	}
	@Override
	protected void onDestroy(){
		 try{						 
			 // unregisterReceiver throws when the receiver is not registered, so the call is
			 // wrapped.
			 unregisterReceiver(timeReceiver);
		 }catch(Exception e){
			 
		 }
		super.onDestroy();
	}   	
}
