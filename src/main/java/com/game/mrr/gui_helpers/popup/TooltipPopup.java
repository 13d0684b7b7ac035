package com.game.mrr.gui_helpers.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.mrr.R;

/**
 * Popup showing one line of text.
 */
public class TooltipPopup extends BasePopup{

	private String text;
	
	/**
	 * setText must be called before showing; bindView copies the text on every show, so a later
	 * call takes effect on the next show.
	 */
	public TooltipPopup(Context context) {
		super(context);
	}	

	@Override
	@SuppressLint("InflateParams")
	protected View createView(Context context, LayoutInflater inflater) {
		return inflater.inflate(R.layout.tooltip_textwindow, null);
	}

	@Override
	protected void bindView(View contentView, LayoutInflater inflater) {
		((TextView)contentView.findViewById(R.id.tooltip_text)).setText(text);
	}

	public void setText(String text) {
		this.text = text;		
	}
	
}
