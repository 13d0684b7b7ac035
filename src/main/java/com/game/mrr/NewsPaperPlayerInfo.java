/*
 * onCreate sends the "getrealmoney" and "getnextlevel" requests and then fills the name, money and
 * rank from PlayerState, so those fields do not wait on the network. Replies come back through
 * onServerCommand in whatever order the server sends them, and each one fills its own TextView. A
 * "not possible" answer leaves that view as the layout defines it. The display methods are
 * synchronized on the activity, so no two of them run at the same time.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

/**
 * Name, money and rank are shown at once from PlayerState. Real money and points to the next rank
 * arrive later as server replies.
 */
public class NewsPaperPlayerInfo extends BaseGameActivity {
	/**
	 * Receives args[1] of the reply; for example, "150" shows "до следующего разряда - 150 оч.".
	 */
	private synchronized void showNextLevel(String arg){
		if (arg.equals("not possible"))
		return;
		((TextView)findViewById(R.id.info_opyt)).setText("до следующего разряда - "+arg+" оч.");	
	}
	/**
	 * Takes the whole args array and reads index 1, so the reply must carry at least two parts.
	 */
	private synchronized void showRealMoney(String[] args){
		if (args[1].equals("not possible"))
		return;		
		((TextView)findViewById(R.id.info_realmoney)).setText("реальный счет - "+args[1]+ " руб.");
			
	}
	private synchronized void applyUpdate(String arg){
		hideWaitDialog();
		PlayerState.parseState(arg.substring(8));
        // An empty player name after parsing counts as a failed update and sends a disconnect
        // broadcast.
        if (PlayerState.getPlayerName().length()<=0){
        	BroadcastSender.sendDisconnectBroadcast(appContext, "ошибка обновления");
        }
        
	}	
	/**
	 * Reads PlayerState as it is at the moment of the call; a later "jupdate" does not redraw
	 * these views.
	 */
	private synchronized void showPlayerInfo(){
		((TextView)findViewById(R.id.info_playername)).setText("Имя - "+PlayerState.getPlayerName());
		((TextView)findViewById(R.id.info_gamemoney)).setText("игровой счет - "+String.valueOf(PlayerState.getMoney())+ " руб.");	
		((TextView)findViewById(R.id.info_razryad)).setText("разряд - "+String.valueOf(PlayerState.getExperience()));
		
	}
	@Override
	protected void onConnectionClosed(String message) {
		hideWaitDialog();
		// CLEAR_TOP returns to an existing Auth and clears the activities above it, and finish
		// closes this screen.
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
		// Each command is checked on its own, and any command not listed is ignored.
		if (command.equals("getrealmoney")) {
			showRealMoney(args);
		}
		if (command.equals("getnextlevel")) {
			showNextLevel(args[1]);
		}			
	}  	
	BroadcastReceiver timeReceiver = new BroadcastReceiver(){						
		public void onReceive(Context context, Intent intent) {
			TextView timefield = (TextView)findViewById(R.id.Timefield);
        	TextView timename=(TextView)findViewById(R.id.dayname);
        	
        	// Index 1 of GameTime.getDisplay() is the time and index 0 is the day name; missing
        	// views are skipped.
        	if (timefield!=null)timefield.setText(GameTime.getDisplay()[1]);
        	if (timename!=null)timename.setText(GameTime.getDisplay()[0]);
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspaper_playerinfo);
		registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));		
		// No wait dialog is shown, so the screen can be used while both requests are pending.
		BroadcastSender.sendSessionBroadcast(appContext, "getrealmoney");
		BroadcastSender.sendSessionBroadcast(appContext, "getnextlevel");
		showPlayerInfo();
	}
	@Override
	protected void onDestroy(){
		 try{			
			 // unregisterReceiver throws for a receiver that is not registered, so the exception
			 // is caught and ignored.
			 unregisterReceiver(timeReceiver);
		 }catch(Exception e){
			 
		 }
		super.onDestroy();
	}
}
