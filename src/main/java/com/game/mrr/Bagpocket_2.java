/*
 * Lists the food carried in EnergyBar's list and lets the player eat one. Each entry is a
 * "name#value" string; buildFoodRows turns well-formed entries into rows of the name and the value
 * with a percent sign, or into a single hint row when there is no food. Tapping a row eats that
 * entry unless energy is above 98, saves the eat list and hunger through GamePrefs, and rebuilds
 * the list. Server commands are ignored, and a closed connection returns to Auth.
 */
package com.game.mrr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.gui_helpers.GameNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bagpocket_2 extends BaseGameActivity{
	private List<Map<String, String>> buildFoodRows()
	{
		List<Map<String,String>> foods=new ArrayList<Map<String,String>>();
		if(EnergyBar.getFoodCount()>0)
		{
			for (String message : EnergyBar.getFoods()) 
			{
				if(message != null)
				{
					Map<String, String> map = new HashMap<String, String>();
					// "Bread#25" gives name "Bread" and the value text bag_foodvalue + "25%".
					// "a#b#c" splits into three parts and "Bread#" into one, since split drops
					// trailing empty strings, so both are skipped.
					String[] parts = message.split("#");
					if(parts.length==2){
					map.put("name", parts[0]);
					map.put("message", message);
					map.put("kall", getString(R.string.bag_foodvalue).concat(parts[1]).concat("%"));
					foods.add(map);
					}
				}
			}
		}
		else{
			// This placeholder row has no "message" key. Tapping it is harmless, because with no
			// food the click handler takes the else branch and never reads the key.
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", getString(R.string.bag_needfood));
			map.put("kall", " ");
			foods.add(map);
		}
		return foods;
	}
	
	
	private void setupFoodList()
	{
		ListView foodList=(ListView)findViewById(R.id.bagpocket_2_listofitems);
		SimpleAdapter adapter = new SimpleAdapter(
				this, 
				buildFoodRows(), R.layout.shop2row, 
				new String[]{"name","kall"},
				new int []{R.id.shop2row_bigtext,R.id.shop2row_smolltext} );
		foodList.setAdapter(adapter);
		foodList.setSelection(0);
		foodList.setOnItemClickListener(new FoodClickListener());
	}
	
	/**
	 * Matches the name against four localized food names. Any other name returns "", so the toast
	 * shows only the bag_eat text.
	 */
	private String getFoodDescription(String foodName)
	{
		String foodDescription = "";
		
		if(foodName.equals(getString(R.string.bag_sausage)))
		{
			foodDescription=getString(R.string.bag_sausage2);
		}
		
		if(foodName.equals(getString(R.string.bag_canned)))
		{
			foodDescription=getString(R.string.bag_canned2);
		}
		if(foodName.equals(getString(R.string.bag_cheese)))
		{
			foodDescription=getString(R.string.bag_cheese2);
		}
		if(foodName.equals(getString(R.string.bag_bread)))
		{
			foodDescription=getString(R.string.bag_bread2);
		}
		return foodDescription;
	}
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
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bagpocket_2);
        setupFoodList();
    }
    
    private class FoodClickListener implements OnItemClickListener
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			if (GamePrefs.effectsEnabled)
				soundManager.clickSound.play(GamePrefs.effectsVolume);
			if(EnergyBar.getFoodCount()>0){
				// Eating is refused while energy is above 98; at exactly 98 it is allowed.
				if(EnergyBar.getEnergy()>98f)
				{
					GameNotifier.showToast(appContext, getString(R.string.bag_cant_eat), 1500 );	
				}
				else
				{
					// The tapped row holds its own message, since buildFoodRows skips malformed entries.
					String message = ((Map<?, ?>) parent.getItemAtPosition(position)).get("message").toString();
					GameNotifier.showToast(appContext, getString(R.string.bag_eat).concat(getFoodDescription(message.split("#")[0]) ) ,1500);
					// indexOf returns the first equal string, so with duplicate entries the
					// earliest copy is eaten, which is an identical entry.
					EnergyBar.eatFood(EnergyBar.getFoods().indexOf(message));
					// Both values are saved after eatFood so the stored state includes this
					// meal. The list is then rebuilt because positions have shifted.
					GamePrefs.saveEatList(appContext);
					GamePrefs.saveHunger(appContext);
					setupFoodList();
				}
			}
			else
			{
				GameNotifier.showToast(appContext, getString(R.string.bag_eatbackpack), 1500);
			}
		}
    	
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	this.active = false;
    }
}
