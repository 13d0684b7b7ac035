/*
 * Non-cancelable dialog with a title and a message, built only through the static show, which
 * applies the custom layout, fills both text views and displays the dialog before returning it so
 * the caller can dismiss it later.
 */
package com.game.mrr.gui_helpers;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.game.mrr.R;

public class ProgressDialog extends Dialog {
	TextView titleView;
	TextView messageView;

	// конструктор, устанавливает макет
	private ProgressDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		
		setContentView(R.layout.dialog_pattern);
		titleView = (TextView)findViewById(R.id.xprogress_title);
		messageView = (TextView)findViewById(R.id.xprogressdialog_text);
	}
	
	public static ProgressDialog show(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.titleView.setText(title);
		dialog.messageView.setText(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
