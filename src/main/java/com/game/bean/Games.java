/*
 * Holds the games a user has played: a result string and one Game per entry with name, icon and
 * download strings, all exposed through getters.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 用户玩过的游戏
 */
public class Games {
	private String result;
	private ArrayList<Game> games;

	public String getResult() {
		return result;
	}

	public ArrayList<Game> getGames() {
		return games;
	}

	/** 游戏 */
	public static class Game {
		private String name;
		private String icon;
		private String download;

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getDownload() {
			return download;
		}
	}
}
