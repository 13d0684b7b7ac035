/*
 * Toast that shows the newgift_dialog layout as it is; bindViews fills in no data and only
 * requests a layout pass.
 */
package com.game.mrr.gui_helpers.toast;

import android.content.Context;
import android.view.View;

import com.game.mrr.R;

public class NewGiftToast extends GameToast{
	public NewGiftToast(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.newgift_dialog;
	}

	@Override
	protected void bindViews(View popup) {
		popup.requestLayout();	
	}
}
