/*
 * Pager adapter that maps page positions to fragment classes and creates each fragment lazily on
 * first request, giving it the shared UserPageData and caching it so later requests for that
 * position return the same instance. getCount is the map size, so positions are expected to be
 * keys 0 to size-1.
 */
package com.game.mrr.gui_helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * Адаптер страниц с фрагментами
 */
public class UserPagerAdapter extends FragmentPagerAdapter {
	// классы фрагментов по позициям
	private HashMap<Integer, Class<?>> fragmentClasses;
	// здесь хранятся фрагменты, не инстанциируются до запроса
	private HashMap<Integer, Fragment> fragmentCache; 
	private UserPageData info; // информация для отображения
	
	public UserPagerAdapter(FragmentManager fm, HashMap<Integer, Class<?>> fragments,
			UserPageData info) {
		super(fm);
		fragmentClasses = fragments;
		fragmentCache = new HashMap<>(fragmentClasses.size());
		this.info = info;
	}

	@Override
	public int getCount() {
		return fragmentClasses.size();
	}
	
    @Override
    public Fragment getItem(int position) {
    	if (!fragmentCache.containsKey(position)) {
    		try {
    			// The class must be a BaseFragment subclass with a public no-argument constructor;
    			// any failure is printed, null is returned and nothing is cached.
    			BaseFragment f = (BaseFragment)Class.forName(fragmentClasses.get(position).getName()).newInstance();
    			f.setInfo(info);
    			fragmentCache.put(position, f);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    			return null;
    		}
    	}
    	
    	return fragmentCache.get(position);
    }
}
