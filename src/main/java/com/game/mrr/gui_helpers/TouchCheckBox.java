package com.game.mrr.gui_helpers;

import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Отмечает, что пользователь поставил галочку касанием
 */
public class TouchCheckBox extends AppCompatRadioButton {
	public boolean userChecked = false;

	public TouchCheckBox(Context context) {
		super(context);
	}
	
	// пользователь поставил галочку касанием
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// isChecked() is read before super.onTouchEvent handles the release.
		if (ev.getAction() == MotionEvent.ACTION_UP && isChecked()) {
			userChecked = true;
		}
		return super.onTouchEvent(ev);
	}
	
	// при снятии галочки флаг сбрасывается
	@Override
	public void setChecked(boolean checked) {
		// Any uncheck, by touch or by code, clears the flag. Checking by code leaves it as it was.
		if (!checked)
			userChecked = false;
		super.setChecked(checked);
	}
}
