/*
 * Base class for game toasts. The constructor inflates the subclass's layout, getView binds it
 * once, and callers read the view and getDuration, which is 1000 unless a subclass overrides it.
 * listener is a public IoTask slot for the owner.
 */
package com.game.mrr.gui_helpers.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.game.mrr.callbacks.IoTask;

/**
 * Base for game toasts. The layout is inflated once, and data is bound on the first getView()
 * call.
 */
public abstract class GameToast {	
	public IoTask listener;
	private boolean bound = false;
	private Context context;
	private View view; 
	public GameToast(Context context){
		super();
		
		this.context = context;
		// getLayoutId() runs here, before subclass fields are assigned, so it must return a
		// constant and read no fields.
		view = inflateLayout(getLayoutId());
	}
	
	private LayoutInflater getInflater() {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Inflates without a parent, so the layout's root layout parameters are not applied.
	 */
	private View inflateLayout(int resId) {
		return getInflater().inflate(resId,null);
	}
	
	public Context getContext(){
		return context;
	}
	/**
	 * Only later getContext calls see the new context; the view was already inflated with the one
	 * given to the constructor.
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	public long getDuration() {
		return 1000; 
	}
	protected abstract int getLayoutId();
	protected abstract void bindViews(View popup);	

	/**
	 * bindViews runs only once per instance; later calls return the same view without rebinding.
	 */
	public View getView() {
		if(!bound){
			bindViews(view);			
			bound = true;
		}
		
		return view;
	}
	
}
