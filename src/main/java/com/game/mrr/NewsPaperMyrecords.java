/*
 * Shows the player's personal catch records, read from the local FishDatabase rather than from the
 * server. onCreate registers the clock receiver and calls loadRecords. loadRecords turns the rows
 * from getAllFishRecords into list entries through buildRows, then prints the catch total that
 * buildRows summed into totalCaught. The clear button asks for confirmation, empties the stored
 * records and calls loadRecords again, so both the list and the total redraw. Server traffic is
 * limited to "jupdate" state refreshes and the return to Auth when the connection closes.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsPaperMyrecords extends BaseGameActivity {

	/**
	 * Sum of the count column over the last list built; it is valid only after buildRows returns.
	 */
	int totalCaught=0;
	private List<Map<String, ?>> buildRows(List<String[]> arg){
		// Reset here so that a reload, such as the one after clearing, does not add to the
		// previous sum.
		totalCaught=0;
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		   for (String[] record:arg)
		   {
			   Map<String, Object> map = new HashMap<String, Object>();
			   // Each row array holds fish name, weight in grams, bait, location and count, in
			   // that order. A count of "3" shows "поймано: 3шт." and adds 3 to the total.
			   map.put("fish", record[0]);
			   map.put("field1", "вес: "+formatWeight(Integer.parseInt(record[1])));
			   map.put("field2", "наживка: "+record[2].toLowerCase()+"\r\nлокация: "+record[3]);
			   map.put("field3", "поймано: "+record[4]+"шт.");
			   // A non-numeric count throws here, which aborts the whole build; loadRecords then
			   // reports the error.
			   totalCaught+=Integer.parseInt(record[4]);
			   result.add(map);
		   }
		return result;		
	}
	private void applyUpdate(String arg){
		hideWaitDialog();
		PlayerState.parseState(arg.substring(8));
        if (PlayerState.getPlayerName().length()<=0){
        	BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
        }
        
	}

	
	private void loadRecords(){
		// A new FishDatabase is created on each load and on each clear.
		FishDatabase db=new FishDatabase(appContext);
		try{
			ListView recList = (ListView)findViewById(R.id.newspaper_myrecord_list);
			SimpleAdapter adapter = new SimpleAdapter(this, buildRows(db.getAllFishRecords()), R.layout.news_price_row, new String[] {"fish","field1","field2","field3"},
					new int[] {R.id.news_price_row_bigtext, R.id.news_price_row_text1,R.id.news_price_row_text2,R.id.news_price_row_text3});
			recList.setAdapter(adapter);
			TextView total=(TextView)findViewById(R.id.newspaper_myrecords_allfishcount);
			// This runs after buildRows, so totalCaught matches the rows just bound; with no
			// records it shows 0.
			total.setText("всего поймано: "+String.valueOf(totalCaught)+"шт.");
		}catch(Exception e){		
			GameNotifier.showToast(appContext, "Ошибка."+e.getMessage(), 1500);
			AppLog.logError(getClass().getSimpleName(), "RECLIST_LOAD", e);
		}
		
	}	

    private String formatWeight(int weight){
    	String w=String.valueOf(weight)+" гр.";
    	// Only weights strictly above 1000 switch units: 1000 gives "1000 гр." and 2500 gives "2.5
    	// кг.".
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
		// Only "jupdate" is handled here.
		if (command.equals("jupdate")) {
			applyUpdate(message);
		}		
	} 
	BroadcastReceiver timeReceiver = new BroadcastReceiver(){						
		public void onReceive(Context context, Intent intent) {
			TextView timefield = (TextView)findViewById(R.id.Timefield);
        	TextView timename=(TextView)findViewById(R.id.dayname);
        	
        	// Index 1 of GameTime.getDisplay() is the time and index 0 is the day name; the null
        	// checks allow layouts without these views.
        	if (timefield!=null)timefield.setText(GameTime.getDisplay()[1]);
        	if (timename!=null)timename.setText(GameTime.getDisplay()[0]);
		}
	};		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper_myrecords);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
        loadRecords();
        
        findViewById(R.id.newspaper_myrecords_cleaner).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

		    	// The dialog has only a positive button, so the records are kept unless "ДА" is
		    	// chosen.
		    	androidx.appcompat.app.AlertDialog.Builder b=new androidx.appcompat.app.AlertDialog.Builder(appContext);					
				b.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                // User confirmed: clear the stored records and reload the list
		            	FishDatabase db=new FishDatabase(appContext);
		            	// The records are reset first and then reloaded, so the list and the total
		            	// both show the empty table.
		            	db.resetFishRecords();
		            	loadRecords();
		            }
		        });
				androidx.appcompat.app.AlertDialog de=b.create();
				de.setTitle("Вы действительно хотите очисть личные рекорды?");
				de.show();							
			}        	
        });
	}
	@Override
	protected void onDestroy(){	
		// Here super.onDestroy runs before the receiver is unregistered; the wrapped call absorbs
		// the exception thrown for a receiver that is not registered.
		super.onDestroy();
		try{			
			 unregisterReceiver(timeReceiver);
		 }catch(Exception e){
			 
		 }		
	}
}
