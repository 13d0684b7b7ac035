/*
 * Drives the bag screen from the shared PlayerState. A category number picks which slot array
 * loadItemList copies into items, and bindItemAdapter, showSelectedDetails and showItemImages
 * redraw from that state. Tapping a gear image switches category, long-pressing it offers to
 * unequip that slot, and tapping a list row offers to equip or drop the item at that row. Each
 * confirmed choice sends a session broadcast and shows a wait dialog; when onServerCommand
 * receives the matching set or drop command it requests "jupdate", and applyProfile parses the
 * reply into PlayerState and redraws everything.
 */
package com.game.mrr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.items.Hook;
import com.game.mrr.items.Line;
import com.game.mrr.items.Gear;
import com.game.mrr.items.Bait;
import com.game.mrr.items.Item;
import com.game.mrr.items.Rod;
import com.game.mrr.items.Reel;
import com.game.mrr.util.AssetLoader;
import com.game.mrr.util.BroadcastSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bag screen. It lists the player's items of one category from PlayerState and shows the five
 * equipped-gear slots as images. Every server acknowledgement leads to a profile reload and a
 * redraw.
 */
public class Bagpocket_1 extends BaseGameActivity{
	ListView itemList;
	ItemClickListener itemClickListener;
	ImageClickListener imageClickListener;
	ImageLongClickListener imageLongClickListener;
	/**
	 * Current category: 1 rods, 2 reels, 3 lines, 4 hooks, 5 baits, matching the case labels used
	 * throughout. It is 0 until onCreate sets it; with any value outside 1 to 5, loadItemList
	 * leaves items empty and showSelectedDetails changes no view.
	 */
	int category=0;
	/**
	 * Row position of the last tapped list entry, appended to the equip and drop commands. Because
	 * loadItemList skips null slots, it is a position in the compacted list: with rods [A, null,
	 * B], tapping B gives 1 and sends "setspin/1".
	 */
	int selectedIndex=0;
	/**
	 * Refilled by each loadItemList call; adapter row positions equal indices into this list.
	 */
	List<Item> items = new ArrayList<Item>();
	
	/**
	 * Builds one map per item with the keys "name" and "text", which bindItemAdapter binds to the
	 * two text views of shop2row. CR and LF become spaces before trimming, so the name "Rod\r\nX"
	 * shows as "Rod  X" on one line.
	 */
	private List<Map<String, String>> buildItemRows()
	{
		List<Map<String,String>> elementsList=new ArrayList<Map<String,String>>();
		for(Item i:items)
		{
			Map<String,String> map=new HashMap<String, String>();
			String name=i.getName().replace('\r', ' ');
			name=name.replace('\n', ' ');
			name=name.trim();		
			map.put("name", name);		
			String description=i.getDescription().replace('\r', ' ');
			description=description.replace('\n', ' ');		
			description=description.trim();
			map.put("text", description);
			elementsList.add(map);
		}
		return elementsList;
	}
	/**
	 * The message argument is not used; any acknowledgement just asks for the full profile, whose
	 * reply comes back as a "jupdate" command handled by applyProfile.
	 */
	private void requestUpdate(String message) {
		BroadcastSender.sendSessionBroadcast(this.appContext, "jupdate");
	}
	/**
	 * Hides the wait dialog shown by the listeners, loads the new profile, then redraws.
	 * loadItemList must run before bindItemAdapter, because the adapter rows are built from items.
	 */
	private void applyProfile(String message) {
		this.hideWaitDialog();
		// Skips eight characters, the length of "jupdate" plus one separator, and parses the rest.
		// A message shorter than eight characters throws StringIndexOutOfBoundsException.
		String params=message.substring(8);
		PlayerState.parseState(params);
		// An empty player name after parsing counts as a failed update and sends a disconnect
		// broadcast with an error text. The redraw below still runs.
		if(PlayerState.getPlayerName().length()<=0)
		{
			BroadcastSender.sendDisconnectBroadcast(appContext,"Ошибка обновления профиля");
		}
		loadItemList();
		bindItemAdapter();
		showSelectedDetails();
		showItemImages();
	};
	
	/**
	 * Sets the heading for the current category and shows the equipped item of that slot,
	 * returning early. An empty slot breaks out of the switch to the "not selected" text and an
	 * empty description. The default branch returns without touching any view.
	 */
	private void showSelectedDetails()
	{
		Gear rig=PlayerState.getCollectSpin();
		switch(category){
		case 1:{
			((TextView)findViewById(R.id.bagpocket_1_maintext)).setText(R.string.bag_rods);
			if(rig.rod!=null){
				((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(rig.rod.getName().replace('\r', ' ').replace('\n', ' ').trim());
				((TextView)findViewById(R.id.bagpocket_1_textView2)).setText(rig.rod.getDescription().replace('\r', ' ').replace('\n', ' ').trim());
				return;
			}
			break;
		}
		case 2:{
			((TextView)findViewById(R.id.bagpocket_1_maintext)).setText(R.string.bag_reels);
			if(rig.reel!=null){
				((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(rig.reel.getName().replace('\r', ' ').replace('\n', ' ').trim());
				((TextView)findViewById(R.id.bagpocket_1_textView2)).setText(rig.reel.getDescription().replace('\r', ' ').replace('\n', ' ').trim());
				return;
			}
			break;
		}
		case 3:{
			((TextView)findViewById(R.id.bagpocket_1_maintext)).setText(R.string.bag_line);
			if(rig.line!=null){
				((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(rig.line.getName().replace('\r', ' ').replace('\n', ' ').trim());
				((TextView)findViewById(R.id.bagpocket_1_textView2)).setText(rig.line.getDescription().replace('\r', ' ').replace('\n', ' ').trim());
				return;
			}
			break;
		}
		case 4:{
			((TextView)findViewById(R.id.bagpocket_1_maintext)).setText(R.string.bag_hooks);
			if(rig.hook!=null){
				((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(rig.hook.getName().replace('\r', ' ').replace('\n', ' ').trim());
				((TextView)findViewById(R.id.bagpocket_1_textView2)).setText(rig.hook.getDescription().replace('\r', ' ').replace('\n', ' ').trim());
				return;
			}
			break;
		}
		case 5:{
			((TextView)findViewById(R.id.bagpocket_1_maintext)).setText(R.string.bag_baits);
			if(rig.bait!=null){
			((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(rig.bait.getName().replace('\r', ' ').replace('\n', ' ').trim());
			((TextView)findViewById(R.id.bagpocket_1_textView2)).setText(rig.bait.getDescription().replace('\r', ' ').replace('\n', ' ').trim());
			return;
			}
			break;
		}
		default:
			return;
		}
		((TextView)findViewById(R.id.bagpocket_1_textView1)).setText(R.string.bag_elementnotselect);
		((TextView)findViewById(R.id.bagpocket_1_textView2)).setText("");
	}
	/**
	 * Each of the five slot images gets the bitmap AssetLoader loads from the equipped item's
	 * getInfo() value, or that slot's placeholder drawable when the slot is empty. Unlike the
	 * other redraw helpers it does not read category.
	 */
	private void showItemImages()
	{
		Gear rig=PlayerState.getCollectSpin();
		if(rig.rod!=null)
			((ImageView)findViewById(R.id.bagpocket_1_Image01)).setImageBitmap( AssetLoader.loadBitmap(appContext, rig.rod.getInfo()));
		else
			((ImageView)findViewById(R.id.bagpocket_1_Image01)).setImageResource(R.drawable.spin_null);
		
		if(rig.reel!=null)
			((ImageView)findViewById(R.id.bagpocket_1_Image02)).setImageBitmap( AssetLoader.loadBitmap(appContext, rig.reel.getInfo()));
		else
			((ImageView)findViewById(R.id.bagpocket_1_Image02)).setImageResource(R.drawable.kat_null);
		
		if(rig.line!=null)
			((ImageView)findViewById(R.id.bagpocket_1_Image03)).setImageBitmap( AssetLoader.loadBitmap(appContext, rig.line.getInfo()));
		else
			((ImageView)findViewById(R.id.bagpocket_1_Image03)).setImageResource(R.drawable.leska_null);
		
		if(rig.hook!=null)
			((ImageView)findViewById(R.id.bagpocket_1_Image04)).setImageBitmap(AssetLoader.loadBitmap(appContext, rig.hook.getInfo()));
		else
			((ImageView)findViewById(R.id.bagpocket_1_Image04)).setImageResource(R.drawable.hook_null);

		if(rig.bait!=null)
			((ImageView)findViewById(R.id.bagpocket_1_image05)).setImageBitmap(AssetLoader.loadBitmap(appContext, rig.bait.getInfo()));
		else
			((ImageView)findViewById(R.id.bagpocket_1_image05)).setImageResource(R.drawable.bait_null);
		
	}
	
	/**
	 * Clears items, then copies the non-null entries of the category's slot array in array order.
	 * For example, reels [A, null, B] give items [A, B].
	 */
	private void loadItemList()
	{
		items.clear();
		if(category==1)
		{
			Rod[] rods=PlayerState.getUdockiSlots();
			for(Rod rod:rods)
				if(rod!=null)items.add(rod);
		}
		else if(category==3)
		{
			Line[] lines=PlayerState.getLeskiSlots();
			for(Line line:lines)
			{
				if(line!=null) items.add(line);
			}
		}
		else if(category==2)
		{
			Reel[] reels=PlayerState.getKatushkiSlots();
			for(Reel reel:reels)
			{
				if(reel!=null) items.add(reel);
			}
		}
		else if(category==4)
		{
			Hook[] hooks=PlayerState.getKruchkiSlots();
			for(Hook hook:hooks)
			{
				if(hook!=null) items.add(hook);
			}
		}
		else if(category==5)
		{
			Bait[] baits=PlayerState.getNagivkiSlots();
			for(Bait bait:baits)
			{
				if(bait!=null) items.add(bait);
			}
		}
		
	}
	/**
	 * Each call builds a new adapter over a fresh snapshot from buildItemRows. Later changes to
	 * items show only after this is called again.
	 */
	private void bindItemAdapter()
	{
		SimpleAdapter itemAdapter = new SimpleAdapter(
				this, 
				buildItemRows(), R.layout.shop2row, 
				new String[]{"name","text"},
				new int []{R.id.shop2row_bigtext,R.id.shop2row_smolltext} );
		this.itemList.setAdapter(itemAdapter);
	}
	
	/**
	 * A closed connection closes this screen and returns to Auth with the activities above it
	 * cleared. The wait dialog is hidden first so it does not stay open after finish().
	 */
	@Override
	protected void onConnectionClosed(String message) 
	{
		this.hideWaitDialog();
		Intent newActivity = new Intent(this, Auth.class);
		newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
        finish();
	}
	
	@Override
	protected void onServerCommand(String command, String[] parts, String message)
	{
		{
			// Independent checks rather than else-if; each command string matches at most one of
			// them.
			if(command.equals("jupdate"))
			{
				this.applyProfile(message);
			}
			// Every set or drop acknowledgement triggers a profile refresh. parts must hold at
			// least two elements, or reading parts[1] throws ArrayIndexOutOfBoundsException.
			if(command.equals("setspin"))
			{
				this.requestUpdate(parts[1]);
			}
			if(command.equals("setkat"))
			{
				this.requestUpdate(parts[1]);
			}
			if(command.equals("setles"))
			{
				this.requestUpdate(parts[1]);
			}
			if(command.equals("setkru"))
			{
				this.requestUpdate(parts[1]);
			}
			if(command.equals("setbait"))
			{
				this.requestUpdate(parts[1]);
			}
			if(command.equals("dropitem"))
			{
				this.requestUpdate(parts[1]);
			}
		}

	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bagpocket_1);

		imageClickListener = new ImageClickListener();
		imageLongClickListener = new ImageLongClickListener();
	    itemClickListener = new ItemClickListener();

        findViewById(R.id.bagpocket_1_Image01).setOnClickListener(imageClickListener);
        findViewById(R.id.bagpocket_1_Image02).setOnClickListener(imageClickListener);
        findViewById(R.id.bagpocket_1_Image03).setOnClickListener(imageClickListener);
        findViewById(R.id.bagpocket_1_Image04).setOnClickListener(imageClickListener);
        findViewById(R.id.bagpocket_1_image05).setOnClickListener(imageClickListener);
        findViewById(R.id.bagpocket_1_Image01).setOnLongClickListener(imageLongClickListener);
        findViewById(R.id.bagpocket_1_Image02).setOnLongClickListener(imageLongClickListener);
        findViewById(R.id.bagpocket_1_Image03).setOnLongClickListener(imageLongClickListener);
        findViewById(R.id.bagpocket_1_Image04).setOnLongClickListener(imageLongClickListener);
        findViewById(R.id.bagpocket_1_image05).setOnLongClickListener(imageLongClickListener);
        findViewById(R.id.bagpocket_1_Image02).setBackgroundResource( R.drawable.fabricfield2 );
        findViewById(R.id.bagpocket_1_Image03).setBackgroundResource( R.drawable.fabricfield2 );
        findViewById(R.id.bagpocket_1_Image04).setBackgroundResource( R.drawable.fabricfield2 );
        findViewById(R.id.bagpocket_1_image05).setBackgroundResource( R.drawable.fabricfield2 );

        this.itemList = (ListView)this.findViewById(R.id.bagpocket_1_itemslist);
		this.itemList.setOnItemClickListener(this.itemClickListener);
		// Category must be set before loadItemList, which uses it to pick the slot array, so the
		// first draw shows the rod list and rod details.
		category=1;
		loadItemList();
		bindItemAdapter();
		showSelectedDetails();
		showItemImages();
    }
    
    /**
     * One instance serves all five images. commandToSend lives on the listener so the dialog
     * callback reads it when the button is pressed, and a later long press overwrites it.
     */
    private class ImageLongClickListener implements OnLongClickListener
    {
    	String commandToSend;
	    final Bagpocket_1 getActivity(){
	        return Bagpocket_1.this;
	    }
		@Override
		public boolean onLongClick(View v) 
		{
			Gear rig=PlayerState.getCollectSpin();
			// Reset so a slot that sets no command below leads to the false return rather than
			// resending an earlier command.
			this.commandToSend=null;
            findViewById(R.id.bagpocket_1_Image01).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image02).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image03).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image04).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_image05).setBackgroundResource( R.drawable.fabricfield2 );
            // Resets all five backgrounds, then marks the pressed image orange.
            v.setBackgroundResource(R.drawable.orangefield);  

			// Images 1 to 4 switch category and, when their slot is filled, prepare
			// "<command>/255", e.g. "setspin/255" for the rod. The bait image only switches
			// category and never sets a command.
			switch(v.getId()){
			case R.id.bagpocket_1_Image01:{category=1;if(rig.rod!=null)commandToSend="setspin/255";else GameNotifier.showToast(appContext,getString(R.string.bag_rod_notselect),1500);break;}
			case R.id.bagpocket_1_Image02:{category=2;if(rig.reel!=null)commandToSend="setkat/255";else GameNotifier.showToast(appContext,getString(R.string.bag_reel_notselect),1500);break;}
			case R.id.bagpocket_1_Image03:{category=3;if(rig.line!=null)commandToSend="setles/255";else GameNotifier.showToast(appContext,getString(R.string.bag_line_notselect),1500);break;}
			case R.id.bagpocket_1_Image04:{category=4;if(rig.hook!=null)commandToSend="setkru/255";else GameNotifier.showToast(appContext,getString(R.string.bag_hook_notselect),1500);break;}
			case R.id.bagpocket_1_image05:{category=5;break;}
			}
			// Returning false leaves the long press unconsumed, so Android also performs the
			// normal click on release and ImageClickListener runs.
			if(this.commandToSend==null)
			return false;

			// The dialog has only a confirm button, so dismissing it sends nothing. The list and
			// details are redrawn for the new category right away, before the user answers.
			AlertDialog.Builder adb=new AlertDialog.Builder(appContext);
			adb.setPositiveButton(R.string.bag_yes, new DialogInterface.OnClickListener() 
			{
				@Override public void onClick(DialogInterface dialog, int which) {
					// The wait dialog stays up until the acknowledgement leads to a "jupdate"
					// reply, whose applyProfile hides it.
					BroadcastSender.sendSessionBroadcast(getActivity().appContext,ImageLongClickListener.this.commandToSend);
					showWaitDialog(getString(R.string.bag_removed));}		
			});
			AlertDialog alert = adb.create();
			alert.setTitle(getString(R.string.bag_wantremove));  
			alert.show();
			loadItemList();
			bindItemAdapter();
			showSelectedDetails();
			// The long press is consumed, so the click does not also fire and undo the highlight.
			return true;
		}
		 
    }

    /**
     * commandToSend holds only the prefix; selectedIndex is appended when the button is pressed,
     * so both are read at that moment and not at tap time.
     */
    private class ItemClickListener implements OnItemClickListener
    {
    	String commandToSend;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Stored before the dialog opens; the equip and drop callbacks both read this activity
			// field.
			selectedIndex = position;
			if (GamePrefs.effectsEnabled)
				soundManager.clickSound.play(GamePrefs.effectsVolume);
			Gear rig=PlayerState.getCollectSpin();
			this.commandToSend=null;
			// Categories 1 to 4 always produce a prefix; for example, reel row 3 becomes
			// "setkat/3" on confirm.
			switch(category){
			case 1:{this.commandToSend="setspin/";break;}
			case 2:{this.commandToSend="setkat/";break;}
			case 3:{this.commandToSend="setles/";break;}
			case 4:{this.commandToSend="setkru/";break;}
			// Category 5 is only allowed once something is equipped in the hook slot.
			case 5:{if(rig.hook!=null)this.commandToSend="setbait/";else GameNotifier.showToast(appContext,getString(R.string.bag_hook_notselect),1500);break;}
			}
			// Only category 5 with an empty hook slot, or a category outside 1 to 5, reaches here
			// with null, and then no dialog opens.
			if(this.commandToSend==null)
			{return;}

			AlertDialog.Builder adb=new AlertDialog.Builder(appContext);
			adb.setPositiveButton(R.string.bag_selectelement, new DialogInterface.OnClickListener() 
			{
				@Override public void onClick(DialogInterface dialog, int which) {
					BroadcastSender.sendSessionBroadcast(appContext,ItemClickListener.this.commandToSend+selectedIndex);
					showWaitDialog(getString(R.string.bag_mount));}		
			});
			// The drop button opens a second confirmation instead of acting at once.
			adb.setNegativeButton(R.string.bag_drop, new DialogInterface.OnClickListener() 
			{
				@Override public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder adb2=new AlertDialog.Builder(appContext);
					adb2.setPositiveButton(getString(R.string.bag_yes), new DialogInterface.OnClickListener() 
					{
							@Override public void onClick(DialogInterface dialog, int which) {
							// The drop command sends the category as a zero-based number: line row
							// 1 (category 3) sends "dropitem/2/1".
							BroadcastSender.sendSessionBroadcast(appContext,"dropitem/"+(category-1)+"/"+selectedIndex);
								showWaitDialog(getString(R.string.bag_droped));
							}		
					});
					AlertDialog alert2 = adb2.create();
					alert2.setTitle(getString(R.string.bag_are_you_sore));  
					alert2.show();
					}
			});
			AlertDialog alert = adb.create();
			alert.setTitle(getString(R.string.bag_what_to_do));  
			alert.show();
		}
    	
    }
    /**
     * Switches the category, resets selectedIndex to 0, highlights the tapped image and redraws
     * the list and details. The slot images are not redrawn, because they do not depend on
     * category.
     */
    private class ImageClickListener implements OnClickListener
    {	
		@Override
		public void onClick(View v) 
		{
			if (GamePrefs.effectsEnabled)
				soundManager.clickSound.play(GamePrefs.effectsVolume);
			selectedIndex=0;
            findViewById(R.id.bagpocket_1_Image01).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image02).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image03).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_Image04).setBackgroundResource( R.drawable.fabricfield2 );
            findViewById(R.id.bagpocket_1_image05).setBackgroundResource( R.drawable.fabricfield2 );
            // Uses fabricfield3 for the selected image, while a long press marks it orangefield;
            // every other image goes back to fabricfield2.
            v.setBackgroundResource( R.drawable.fabricfield3);  
			switch(v.getId()){
			case R.id.bagpocket_1_Image01:{category=1;break;}
			case R.id.bagpocket_1_Image02:{category=2;break;}
			case R.id.bagpocket_1_Image03:{category=3;break;}
			case R.id.bagpocket_1_Image04:{category=4;break;}
			case R.id.bagpocket_1_image05:{category=5;break;}
			}
			loadItemList();
			bindItemAdapter();
			showSelectedDetails();
		}	
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	this.active = false;
    }
    
}
