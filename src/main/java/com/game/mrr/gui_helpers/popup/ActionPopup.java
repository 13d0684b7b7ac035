/*
 * Builds a popup menu of ActionItems, laid out horizontally or vertically, and places it beside an
 * anchor with an arrow pointing at it. addAction inflates one row per item into tracks, and
 * clicking a row passes its add-order position, the item's id and the tag from showAnchored to the
 * listener. On show, the overridden computePosition picks the side with more room, limits the
 * scroller when the content does not fit, and sets the arrow and animation. The tag lasts only
 * until dismiss.
 */
package com.game.mrr.gui_helpers.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.game.mrr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu built from the game's own item layouts.
 */
public class ActionPopup extends BasePopup{
	/**
	 * position is the index the item had when added, so it works with getAction; id is -1 when the
	 * item was built without one.
	 */
	public interface OnActionListener {
		public void onActionSelected(ActionPopup caller,int position,int id, Object tag);
	}
	
	private ViewGroup scroller,tracks;
	private ImageView arrowUp,arrowDown;
	private OnActionListener listener;
	private int orientation,animationEnabled,itemCount;
	private List<ActionItem> items = new ArrayList<>();
	private boolean compact = false;
	private int insertIndex;
	private boolean dismissAfterClick;
	private Object tag;
	
	/**
	 * Create popup for anchor view with vertical orientation
	 * @param context context for view creation
	 */
	public  ActionPopup(Context context){
		this(context,LinearLayout.VERTICAL);
	}
	/**
	 * Create popup for anchor view 
	 * @param context context for view creation
	 * @param orientation LinearLayout.HORIZONTAL | LinearLayout.VERTICAL
	 */
	public  ActionPopup(Context context,int orientation){
		super(context);
		this.orientation = orientation;
		// BasePopup's constructor already ran createView while orientation still held its default,
		// so it runs again here to take every view from the layout matching the requested
		// orientation.
		contentView = createView(context, inflater);
		animationEnabled = 1;
		itemCount = 0;
	}

	/**
	 * Runs from computePosition after setupWindow, so while animationEnabled is 1 this
	 * direction-specific style replaces the tooltip style that setupWindow set.
	 */
	private void applyAnimation(int width,int anchor,boolean up){
		if (animationEnabled == 1){			
			popupWindow.setAnimationStyle(up ? R.style.PopUpMenuLeft : R.style.PopDownMenuLeft );
		}
	}
	
	/**
	 * The shown arrow's left margin centers it on requestedX: requestedX 120 with an arrow 20 wide
	 * gives 110. Both arrows are sized by arrowUp's width.
	 */
	private void positionArrow(int arrowId, int requestedX) {
		View showArrow = (arrowId == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (arrowId == R.id.arrow_up) ? arrowDown : arrowUp;
		final int arrowWidth 	= arrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		param.leftMargin 	= requestedX - arrowWidth/2;		
		hideArrow.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(tag != null)
			tag = null;
	}

	@Override
	@SuppressLint("InflateParams")
	protected View createView(Context context, LayoutInflater inflater) {
		View popup = inflater.inflate(	orientation == LinearLayout.HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical, null);
		tracks 		= (ViewGroup)popup.findViewById(R.id.tracks);
		scroller 	= (ViewGroup)popup.findViewById(R.id.scroller);
		arrowDown 	= (ImageView)popup.findViewById(R.id.arrow_down);		
		arrowUp 	= (ImageView)popup.findViewById(R.id.arrow_up);		
		return popup;
	}
	
	@Override
	protected void bindView(View contentV, LayoutInflater inflater) {
	}
	
	@SuppressLint("InflateParams")
	public void addAction(ActionItem item){
		items.add(item);
		
		final String title = item.getText();
		final Drawable icon = item.getIcon();
		View containerView = (orientation == LinearLayout.HORIZONTAL && !compact) ? 
				inflater.inflate(R.layout.action_item_horizontal,null) : inflater.inflate(R.layout.action_item_vertical,null);

		ImageView 	img 	= (ImageView)containerView.findViewById(R.id.iv_icon);
		TextView 	text 	= (TextView)containerView.findViewById(R.id.tv_title);		
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}		
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		// Read before itemCount is incremented below, so the first item added reports 0 and the
		// second 1, matching its index in items.
		final int position = itemCount;
		final int id = item.getId();
		
		
		containerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				 
				// The listener runs before any dismiss, so it still receives the tag that dismiss
				// clears.
				if (listener != null) {
					listener.onActionSelected(ActionPopup.this,position,id,tag);
					
				}
				if(!getAction(position).isEnabled()){
					dismissAfterClick = true;
					dismiss();
				}
			}				
		});
		
		containerView.setFocusable(true);
		containerView.setClickable(true);
		// insertIndex starts at 0 and rises with each add, so rows keep add order and sit ahead of
		// any children tracks already had from the layout.
		tracks.addView(containerView,insertIndex);
		tracks.requestLayout();
		scroller.requestLayout();
		itemCount++;insertIndex++;
	}

	@Override
	protected Point computePosition(Rect anchor, View contentView) {	
		contentView.setLayoutParams	(new LinearLayoutCompat.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));

		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int contentHeight 	= contentView.getMeasuredHeight();
		int contentWidth 	= contentView.getMeasuredWidth();
		if(contentWidth == 0) contentWidth = contentView.getMeasuredWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
      	int windowWidth 	= metrics.widthPixels;
		int windowHeight 	= metrics.heightPixels;

		int xPos 		= anchor.left;	
		// Shifts left so the popup's right edge meets the anchor's right edge, never below 0:
		// window 1080, anchor left 900 and width 100, content 300 give xPos 700. An anchor wider
		// than the content instead centers the content on it.
		if(anchor.left + contentWidth > windowWidth){//overlaps edge of the screen
			xPos = (anchor.left - (contentWidth - anchor.width())); 
			if(xPos < 0) xPos = 0;
		} else if(anchor.width() > contentWidth){
			xPos = anchor.centerX() - contentWidth/2;
		}
		
		int anchorOffset = (anchor.centerX() - xPos);
		
		int spaceUp 	= anchor.top;
		int spaceDown 	= windowHeight - anchor.bottom;
		boolean bUp 	= spaceUp > spaceDown;
		int yPos 		= anchor.bottom;
		// For example, window height 1920 with anchor top 1200 and bottom 1300 gives 1200 above
		// and 620 below, so it opens upward, and content 500 high gets yPos 700, ending at the
		// anchor's top.
		if(bUp) {
			// Too tall for the room above: the window sits at y 15 and the scroller is limited to
			// spaceUp minus the anchor height, so its rows scroll.
			if(contentHeight > spaceUp){				
				yPos = 15;
				ViewGroup.LayoutParams params = scroller.getLayoutParams();			
				params.height = spaceUp - anchor.height(); 
			}
			else {
				yPos = spaceUp - contentHeight;
			}
		}
		else {
			if(contentHeight > spaceDown){
				ViewGroup.LayoutParams params = scroller.getLayoutParams();
				params.height = spaceDown; 
			}
		}
		positionArrow(bUp ? R.id.arrow_down : R.id.arrow_up,anchorOffset);
		applyAnimation(windowWidth,anchor.centerX(),bUp);
		return new Point(xPos,yPos);
	}

	
	public void setListener(OnActionListener listener){
		this.listener = listener;
	}
	
	public void showAnchored(View anchor,Object tag){
		this.tag = tag;
		showOnView(anchor);
	}
	
	public ActionItem getAction(int position){
		return items.get(position);
	}

}
