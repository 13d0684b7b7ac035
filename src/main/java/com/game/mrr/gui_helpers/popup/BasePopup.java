/*
 * Base for popups shown in a PopupWindow. A subclass builds its view once in createView, which
 * this constructor calls, and fills it in bindView, which setupWindow calls on every show. Each
 * show method checks that the context is still usable, runs setupWindow, asks computePosition for
 * screen offsets and shows the window there with no gravity. showTimed also queues message 100 so
 * dismissHandler closes the window after a second, and dismiss removes that message.
 */
package com.game.mrr.gui_helpers.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.game.mrr.R;
import com.game.mrr.gui_helpers.ContextChecker;
import com.game.mrr.util.AppLog;

public abstract class BasePopup {
	protected Context context;
	protected PopupWindow popupWindow;
	protected LayoutInflater inflater;
	protected WindowManager windowManager;
	protected View contentView;
	protected Drawable background;
	
	/**
	 * createView runs inside this constructor, before a subclass's own field initializers and
	 * constructor body, so a subclass's createView must not depend on its own fields.
	 */
	public BasePopup(Context context){
		super();
		this.context = context;		
		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		 contentView = createView(context, inflater);
	}
	
	public void dismiss(){
		if(popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		// Removes a pending timed close so it cannot shut a window shown again within that second.
		dismissHandler.removeMessages(100);
	}
	
	protected abstract View createView(Context context, LayoutInflater inflater);
	
	 /**
	  * x starts at the anchor's left edge, shifting left to stay on screen or centering on a wider
	  * anchor. y goes below unless more room lies above: window height 1000 with anchor top 100
	  * and bottom 150 leaves 100 above and 850 below, so yPos is 150. Below, yPos stays
	  * anchor.bottom even when the content is taller.
	  */
	 protected Point computePosition(Rect anchor, View contentView) {

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
      	int windowWidth 	= metrics.widthPixels;
		int windowHeight 	= metrics.heightPixels;
		// Measured here within the window, since on the first show the content has not been laid
		// out yet.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.AT_MOST));
		int contentHeight 	= contentView.getMeasuredHeight();
		int contentWidth 	= contentView.getMeasuredWidth();
		if(contentWidth == 0) contentWidth = contentView.getMeasuredWidth();

		int xPos 		= anchor.left;	
		if(anchor.left + contentWidth > windowWidth){//overlaps edge of the screen
			xPos = (anchor.left - (contentWidth - anchor.width())); 
			if(xPos < 0) xPos = 0;
		} else if(anchor.width() > contentWidth){
			xPos = anchor.centerX() - contentWidth/2;
		}
		
		int spaceUp 	= anchor.top;
		int spaceDown 	= windowHeight - anchor.bottom;
		boolean bUp 	= spaceUp > spaceDown;
		int yPos 		= anchor.bottom;
		if(bUp) {
			if(contentHeight > spaceUp){				
				yPos = 15;		
			}
			else {
				yPos = spaceUp - contentHeight;
			}
		}

		return new Point(xPos,yPos);
	}
	
	/**
	 * Turns the anchor view's on-screen location and size into a Rect, so computePosition works in
	 * the screen coordinates that showAtLocation with NO_GRAVITY expects.
	 */
	protected Point computeAnchorPosition(View anchor, View contentView){
		int offsetX,offsetY;

		int[] anchorCoord 	= new int[2];
		anchor.getLocationOnScreen(anchorCoord);
		int anchorLeft 		= anchorCoord[0];
		int anchorTop 		= anchorCoord[1];

		Rect anchorRect 	= new Rect(
				anchorLeft, anchorTop, 
				anchorLeft + anchor.getWidth(), anchorTop + anchor.getHeight());

		Point pos 	= computePosition(anchorRect,contentView);
		offsetX 	= pos.x;
		offsetY 	= pos.y;
		return new Point(offsetX,offsetY);
	}
	 
	 public boolean isShowing(){
		return popupWindow != null && popupWindow.isShowing(); 
	 }

	 protected void setupWindow(){
		 // Showing again first closes the window, then bindView refreshes the content with current
		 // data.
		 if(isShowing()) dismiss();

		 bindView(contentView,inflater);
		 popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		 popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setTouchable(true);

		 popupWindow.setFocusable(true);
		 popupWindow.setContentView(contentView);
		 popupWindow.setAnimationStyle(R.style.ToolTipAnimation);

		 if(background != null)
			 popupWindow.setBackgroundDrawable(background);		 
	 }
	 //method needed to pre-fill view by data
	 protected abstract void bindView(View contentView, LayoutInflater inflater);
	 
	 public void showAtPoint(Point position) {
		 if (ContextChecker.isContextGone(context)) {
			 AppLog.logError(getClass().getSimpleName(), "SHOW ON POSITION", new WindowManager.BadTokenException());
			 return;
		 }
		 setupWindow();

		 // A 100-pixel square centered on the point serves as the anchor; point (500, 800) gives
		 // left 450, top 750, right 550, bottom 850.
		 Rect anchorRect = new Rect(position.x - 50, position.y -50,
				 position.x + 50, position.y + 50);
		 Point offsets = computePosition(anchorRect, contentView);

		 popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY,
				 offsets.x, offsets.y);
	 }
	 public void showOnView(View anchor) {
		 if (ContextChecker.isContextGone(context)) {
			 AppLog.logError(getClass().getSimpleName(), "SHOW ON VIEW", new WindowManager.BadTokenException());
			 return;
		 }
		 setupWindow();
		 Point offsets 	= computeAnchorPosition(anchor,contentView);

		 popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
				 offsets.x, offsets.y);
	 }
	 public void showTimed(View anchor){
		 if (ContextChecker.isContextGone(context)) {
			 AppLog.logError(getClass().getSimpleName(), "SHOW ON TIME", new WindowManager.BadTokenException());
			 return;
		 }
		 setupWindow();
		 // Turned off after setupWindow so the timed popup takes no touches or focus.
		 popupWindow.setOutsideTouchable(false); 
		 popupWindow.setTouchable(false);
		 popupWindow.setFocusable(false);
		 popupWindow.setBackgroundDrawable(null);

		 Point offsets 	= computeAnchorPosition(anchor,contentView);
		 // Queued before showing; dismiss removes it if the popup is closed earlier.
		 dismissHandler.sendEmptyMessageDelayed(100, 1000);
		 popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
				 offsets.x, offsets.y);
	 }
	 /**
	  * Built without a Looper argument, so it binds to the Looper of the thread that creates the
	  * popup, which must have one. Its only message, 100, closes the window if it is still
	  * showing.
	  */
	 Handler dismissHandler = new Handler(){

		 @Override
		 public void handleMessage(Message msg) {
			 switch(msg.what){
			 case 100:
				 if(popupWindow !=  null && popupWindow.isShowing())
					 popupWindow.dismiss();
				 break;
			 }
		 }
		 
	 };
}
