package com.game.mrr.gui_helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные для отображения во фрагментах
 */
public class UserPageData {
	public String name;
	public String team;
	public int level;
	public boolean premium;
	public int wins;
	public int karma;
	public int likes;
	public List<String> ranks;
	public List<StringTriple> achievements;
	public List<FourStrings> gifts;
	
	/**
	 * The three lists always start empty, never null, so callers can add to them without checks.
	 */
	public UserPageData(String name, boolean premium, int level,
			int wins, int karma, int likes, String team) {
		this.name = name;
		this.premium = premium;
		this.level = level;
		this.wins = wins;
		this.karma = karma;
		this.likes = likes;
		this.team = team;
		ranks = new ArrayList<>();
		achievements = new ArrayList<>();
		gifts = new ArrayList<>();
	}
}
