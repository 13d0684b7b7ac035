/*
 * Abstract base for the app's fragments: onCreateView inflates the layout named by getLayoutId and
 * returns whatever initView makes of it as the fragment's view. A Handler and a UserPageData are
 * set on it from outside, and subclasses implement refresh and loadData. finalize and onDestroy
 * log the class name, which traces when instances are destroyed and collected.
 */
package com.game.mrr.gui_helpers;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.game.mrr.util.AppLog;

/**
 * Базовый класс для фрагментов
 */
public abstract class BaseFragment extends Fragment {

	protected Handler handler;
	protected UserPageData info;

	@Override
	protected void finalize() throws Throwable {
		AppLog.logInfo(getClass().getSimpleName(), "FINALIZE");
		super.finalize();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public abstract int getLayoutId();
	public abstract View initView(View v);

	public abstract void refresh();
	public abstract void loadData(String key, String[] arguments, String message);

	public void setInfo(UserPageData info) {
		this.info = info;
	}

	/**
	 * Создаем установленный в getLayoutId() вью
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(getLayoutId(), container, false);
		return initView(v);
    }
    
    @Override 
    public void onDestroy() {
    	AppLog.logInfo(this.getClass().getSimpleName(), "DESTROY");
    	super.onDestroy();
    }
}
