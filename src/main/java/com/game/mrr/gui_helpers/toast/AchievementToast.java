/*
 * Toast reporting progress on one achievement: its icon, its title and a line with the category
 * and progress over goal, kept up for the longer time getDuration returns.
 */
package com.game.mrr.gui_helpers.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mrr.R;
import com.game.mrr.util.AssetLoader;

public class AchievementToast extends GameToast{
	private int achievementId;
	private String category;
	private int progress;
	private int goal;
	private String title;
	public AchievementToast(Context context, int achievementId, String category , String title , int progress,int goal) {
		super(context);
				
		this.achievementId = achievementId;
		this.category = category;
		this.progress = progress;
		this.goal = goal;
		this.title = title;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.achievemet_toast_layout;
	}

	@Override
	protected void bindViews(View popup) {

		ImageView achIcon 		= (ImageView)popup.findViewById(R.id.toast_achiv_image);		
		TextView 	achProgress	= (TextView)popup.findViewById(R.id.toast_achive_text);
		TextView 	achTitle	= (TextView)popup.findViewById(R.id.toast_achiv_title);
		// Same asset naming as AchievementCompleteToast: id 12 loads ach_12.
		Drawable drawable = AssetLoader.loadDrawable(getContext(),String.format("ach_%s",achievementId));
		achIcon.setImageDrawable(drawable);
		// Category "Wins", progress 3 and goal 10 show as "Wins 3/10".
		achProgress.setText(String.format("%s %s/%s", category,progress,goal));
		achTitle.setText(title);
		
		popup.requestLayout();
				
	}
	
	@Override
	public String toString() {
		// Log text joins the class name, the title and the same progress line.
		return String.format("%s:%s %s", AchievementToast.class.getSimpleName(),title,String.format("%s %s/%s", category,progress,goal) );
	}

	@Override
	public long getDuration() {
		// Stays longer than the one-second default in GameToast.
		return 2000; 
	}
	
	
}
