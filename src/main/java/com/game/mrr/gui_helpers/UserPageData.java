package com.game.mrr.gui_helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные для отображения во фрагментах
 */
public class UserPageData {
	public String title;
	public String subtitle;
	public int id;
	public boolean enabled;
	public int count;
	public int offset;
	public int limit;
	public List<String> labels;
	public List<StringTriple> achievements;
	public List<FourStrings> gifts;
	
	/**
	 * canGroup is stored in enabled. The three lists always start empty, never null, so callers
	 * can add to them without checks.
	 */
	public UserPageData(String title, boolean canGroup, int id,
			int count, int offset, int limit, String subtitle) {
		this.title = title;
		this.enabled = canGroup;
		this.id = id;
		this.count = count;
		this.offset = offset;
		this.limit = limit;
		this.subtitle = subtitle;
		labels = new ArrayList<>();
		achievements = new ArrayList<>();
		gifts = new ArrayList<>();
	}
}
