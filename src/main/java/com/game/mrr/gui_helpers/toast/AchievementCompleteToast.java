/*
 * Toast announcing a finished achievement: a fixed title string, the achievement's name in double
 * quotes, and an icon loaded by an asset name derived from the id.
 */
package com.game.mrr.gui_helpers.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mrr.R;
import com.game.mrr.util.AssetLoader;

public class AchievementCompleteToast extends GameToast{
	private int achievementId;
	private String achievementName;
	public AchievementCompleteToast(Context context, int achievementId , String achievementName) {
		super(context);
				
		this.achievementId = achievementId;
		this.achievementName = achievementName;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.achiv_complite;
	}

	@Override
	protected void bindViews(View popup) {

		TextView alertTitle = (TextView)popup.findViewById(R.id.achivecomplite_title);
		TextView achName 	= (TextView)popup.findViewById(R.id.achivecomplite_text);
		ImageView achIcon	= (ImageView)popup.findViewById(R.id.achivecomplite_image);
		alertTitle.setText(R.string.new_achievement);
		achName.setText(String.format("\"%s\"", achievementName));
		// The asset name is "ach_" plus the id, so id 12 loads ach_12.
		Drawable drawable = AssetLoader.loadDrawable(getContext(),String.format("ach_%s",achievementId));
		achIcon.setImageDrawable(drawable);
		popup.requestLayout();
				
	}
	
	@Override
	public String toString() {
		// Text for logs: the class name, a fixed label and the quoted name.
		return String.format("%s:Новое достижение %s", AchievementCompleteToast.class.getSimpleName(),String.format("\"%s\"", achievementName) );
	}
}
