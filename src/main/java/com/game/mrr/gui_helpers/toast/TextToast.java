/*
 * Toast showing a single string in the toast_textfield view of the toast_pattern layout.
 */
package com.game.mrr.gui_helpers.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.game.mrr.R;

public class TextToast extends GameToast{
	private String text;
	public TextToast(Context context, String text) {
		super(context);
		
		this.text = text;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.toast_pattern;
	}

	@Override
	protected void bindViews(View popup) {
		TextView textView = (TextView)popup.findViewById(R.id.toast_textfield);
		textView.setText(text);		
	}
	
	@Override
	public String toString() {
		// Log text is the class name and the message, e.g. "TextToast:Saved".
		return String.format("%s:%s", TextToast.class.getSimpleName(),text);
	}	
}
