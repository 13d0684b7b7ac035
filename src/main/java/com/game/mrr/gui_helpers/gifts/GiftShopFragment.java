/*
 * Dialog that lists purchasable gifts grouped by category and, after the user confirms a choice,
 * broadcasts a buy request for the chosen recipient. parseGifts fills groupNames, giftsByGroup and
 * price; it must run before onCreate and onCreateView, since the adapter made in onCreate wraps
 * these same collections and onCreateView shows the price. setRecipient must be called before a
 * gift is picked. Tapping a gift asks a yes/no question; both answers close the dialog and only
 * yes sends the broadcast.
 */
package com.game.mrr.gui_helpers.gifts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.game.mrr.R;
import com.game.mrr.callbacks.IoTask;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GiftShopFragment extends DialogFragment {
	/**
	 * Group names in input order; the adapter's group positions index this list, so a name
	 * repeated in the input appears twice while its gifts share one list.
	 */
	List<String> groupNames = new ArrayList<String>();
	HashMap<String, List<Gift>> giftsByGroup = new HashMap<String, List<Gift>>();
	GiftListAdapter adapter;
	String recipient;
	String price;
	
	public class Gift {
		public int giftId;
		public String name;
	}
	
    private class GiftIdComparator implements Comparator<Gift> {

		@Override
		public int compare(Gift g1, Gift g2) {
			return g1.giftId - g2.giftId;
		}
    	
    }  

	/**
	 * data[1] is the price and data[2] holds groups separated by '@', each group being
	 * '|'-separated with the name first and then 'id#name' fields. The -1 limit keeps trailing
	 * empty pieces, which the isEmpty checks skip. Example: "Flowers|3#Rose|1#Tulip@" gives group
	 * Flowers with gifts 1 Tulip then 3 Rose.
	 */
	public void parseGifts(String[] data) {
        this.price = data[1];
        String[] groups = data[2].split("\\@", -1);
        for (String group: groups) {
        	if (group.isEmpty())
        		continue;
        	
        	List<Gift> gifts;
        	String[] items = group.split("\\|", -1);
        	String groupName = items[0];
        	groupNames.add(groupName);
        	if (!giftsByGroup.containsKey(groupName)) {
        		gifts = new ArrayList<Gift>();
        		giftsByGroup.put(groupName, gifts);
        	} else {
        		gifts = giftsByGroup.get(groupName);
        	}
        	
        	for (int i = 1; i < items.length; ++i) {
        		if (items[i].isEmpty())
        			continue;
        		String[] splited = items[i].split("#", -1);
        		Gift gift = new Gift();
        		// A non-numeric id or a field without '#' throws and stops the parse midway.
        		gift.giftId = Integer.parseInt(splited[0]);
        		gift.name = splited[1];
        		gifts.add(gift);
        	}
        	// Sorting after each group keeps a list merged from a repeated name in id order.
        	Collections.sort(gifts, new GiftIdComparator());
        }
	}
	
	public void setRecipient(String nick) {
		recipient = nick;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter holds the same list and map objects, so it shows whatever parseGifts has
            // added.
            adapter = new GiftListAdapter(getContext(), groupNames, giftsByGroup);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                    Bundle savedInstanceState) {
    	try {
			View v = inflater.inflate(R.layout.gift_shop_layout, container, false);
			ExpandableListView list = (ExpandableListView)v.findViewById(R.id.giftsshop_list);
			TextView empty = (TextView)v.findViewById(R.id.giftsshop_empty_text);
			TextView priceTv = (TextView)v.findViewById(R.id.giftsshop_price);

			empty.setText("подарки не завезли");
			// price is concatenated as is, so it reads "null" if parseGifts has not run.
			priceTv.setText("Стоимость подарка: "+price+"руб.");
			list.setEmptyView(empty);
			list.setAdapter(adapter);
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView list, View itemView, final int groupPosition, final int childPosition, long id) {
					final Gift gift = (Gift) adapter.getChild(groupPosition, childPosition);
					GameNotifier.showQuestion("Покупка","Вы действительно хотите сделать подарок для игрока "+recipient+"?",
						new IoTask() {
							@Override
							public void run() {
								sendGift(gift);
							}
							
							private void sendGift(Gift target) {
								BroadcastSender.sendSessionBroadcast(getContext(), 
									String.format("buyGift/%s/%s", target.giftId, recipient));
								dismiss();
							}
						},
						new IoTask() {
							@Override
							public void run() {
								close();
							}
							
							private void close() {
								dismiss();
							}
						});
					// Returning false reports the click as not handled by this listener.
					return false;
				}
			});
			// Asks for the dialog window to fill the screen width.
			getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
			return v;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached only when building the view threw; the exception has been printed and the dialog
		// gets no content view.
		return null;
    }
    
    public class GiftListAdapter extends BaseExpandableListAdapter {
		private List<String> groupNames;
		private HashMap<String, List<Gift>> giftsByGroup;		
		private Context context;

		public GiftListAdapter(Context context, List<String> groupNames, HashMap<String, List<Gift>> giftsByGroup) {
			this.context = context;
			this.groupNames = groupNames;
			this.giftsByGroup = giftsByGroup;
		}
    	
    	@Override
	    public Object getChild(int groupPosition, int childPosition) {
			String gName = groupNames.get(groupPosition);
			// parseGifts adds a map entry for every name it adds to groupNames, so this lookup
			// finds a list for data it produced.
			return giftsByGroup.get(gName).get(childPosition);
	    }
	
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	    	return childPosition;
	    }
	
	    @Override
	    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	final Gift child = (Gift) getChild(groupPosition, childPosition);
	    	
	        if (convertView == null) {
	            LayoutInflater infalInflater = LayoutInflater.from(context);
	            convertView = infalInflater.inflate(R.layout.giftshop_item, null);
	        }
	        
	        ImageView im = (ImageView) convertView.findViewById(R.id.giftsshopitem_icon);
	        TextView tw = (TextView) convertView.findViewById(R.id.giftsshopitem_text);
	        
	        String icon_name = String.format("gift_%s", child.giftId);
	        // Icons are found by resource name, so giftId 7 looks for drawable gift_7;
	        // getIdentifier returns 0 when there is none, and gift_0 is used instead.
	        int icon_id = getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
	        if (icon_id == 0) icon_id = R.drawable.gift_0;
	        im.setImageResource(icon_id);
	        tw.setText(child.name);
	        return convertView;
	    }
	
	    @Override
	    public int getChildrenCount(int groupPosition) {
			String gName = groupNames.get(groupPosition);
			return giftsByGroup.get(gName).size();
	    }
	
	    @Override
	    public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
	    }
	
	    @Override
	    public int getGroupCount() {
	    	return groupNames.size();
	    }
	
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	
	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	        String headerTitle = (String) getGroup(groupPosition);
	        if (convertView == null) {
	            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.giftshop_group, null);
	        }
	 
	        TextView lblListHeader = (TextView) convertView.findViewById(R.id.giftshop_group_text);
	        lblListHeader.setTypeface(null, Typeface.BOLD);
	        lblListHeader.setText(headerTitle);
	 
	        return convertView;
	    }
	
	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }
	
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
    }
}
