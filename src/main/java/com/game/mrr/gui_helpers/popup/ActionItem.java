/*
 * Holds one ActionPopup entry: an id passed to the listener on click, an optional title and icon,
 * and the flag ActionPopup reads after each click to decide whether to close.
 */
package com.game.mrr.gui_helpers.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private Drawable icon;
	private String text;
	private boolean enabled;
	private int id = -1;
	
	public ActionItem(int id,String text,Drawable icon){
		this.text = text;
		this.icon = icon;		
		this.id = id;		
	}
	public ActionItem(){
		this(-1,null,null);
	}

	public int getId(){
		return id;
	}
	public Drawable getIcon(){
		return icon;
	}
	public String getText(){
		return text;
	}

	public boolean isEnabled() { return enabled; }
}
