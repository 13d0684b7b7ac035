/*
 * Newspaper menu screen that sends no request of its own and only routes taps to the price,
 * tournament, all-records, player-info and personal-records screens. Each to... method plays the
 * click sound when effects are on and then starts its target activity. Like the other newspaper
 * screens, it applies "jupdate" replies to PlayerState and returns to Auth when the connection
 * closes. Between onCreate and onDestroy it also refreshes the clock from time broadcasts.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

public class NewsPaperMain extends BaseGameActivity {
    private void applyUpdate(String arg){
    	hideWaitDialog();
		// The first eight characters of the message are skipped before the rest is handed to
		// PlayerState.parseState.
		PlayerState.parseState(arg.substring(8));
        // An empty player name after parsing is treated as a failed update and ends the session
        // through a disconnect broadcast.
        if (PlayerState.getPlayerName().length()<=0){
        	BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
        }
        
	}		
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		Intent intent=new Intent(this,Auth.class);
		// CLEAR_TOP brings back an existing Auth and drops the activities above it, and finish
		// closes this menu as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();	
		
	}
	@Override
	protected void onServerCommand(String command,String[] args, String message) {
		// Only "jupdate" is handled; this screen ignores every other command.
		if (command.equals("jupdate")) {
			applyUpdate(message);
		}
	}  	
	BroadcastReceiver timeReceiver = new BroadcastReceiver(){						
		public void onReceive(Context context, Intent intent) {
			TextView timefield = (TextView)findViewById(R.id.Timefield);
        	TextView timename=(TextView)findViewById(R.id.dayname);
        	
        	// Index 1 of GameTime.getDisplay() fills the time view and index 0 fills the day name;
        	// a view missing from the layout is skipped.
        	if (timefield!=null)timefield.setText(GameTime.getDisplay()[1]);
        	if (timename!=null)timename.setText(GameTime.getDisplay()[0]);
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));		
	}
	@Override
	protected void onDestroy(){
		 try{			
			 // unregisterReceiver throws when the receiver is not registered, so the exception is
			 // caught and ignored.
			 unregisterReceiver(timeReceiver);
		 }catch(Exception e){
			 
		 }
		super.onDestroy();
	}
	public void toPrice(View v){
		// The click sounds only when effects are enabled. Navigation happens either way.
		if (GamePrefs.effectsEnabled)soundManager.clickSound.play(GamePrefs.effectsVolume);	    					
		this.startActivity(new Intent(NewsPaperMain.this,NewsPaperPrice.class));  			
	}
	public void toTour(View v){
		if (GamePrefs.effectsEnabled)soundManager.clickSound.play(GamePrefs.effectsVolume);			
		this.startActivity(new Intent(NewsPaperMain.this,NewsPaperTour.class));
			  	
	}
	/**
	 * No wait dialog is shown here; the target screen sends its own request when it is created.
	 */
	public void toAllRecords(View v){		
		if (GamePrefs.effectsEnabled)soundManager.clickSound.play(GamePrefs.effectsVolume);	    			
		this.startActivity(new Intent(NewsPaperMain.this,NewsPaperAllrecords.class)); 	  		  		
	}
	public void toMyInfo(View v){
		if (GamePrefs.effectsEnabled)soundManager.clickSound.play(GamePrefs.effectsVolume);			
		this.startActivity(new Intent(NewsPaperMain.this,NewsPaperPlayerInfo.class));  				
	}
	public void toMyRecords(View v){
		if (GamePrefs.effectsEnabled)soundManager.clickSound.play(GamePrefs.effectsVolume);			
		this.startActivity(new Intent(NewsPaperMain.this,NewsPaperMyrecords.class));  				
	}
}
