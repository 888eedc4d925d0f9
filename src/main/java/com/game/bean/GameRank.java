/*
 * Holds a leaderboard page: a result string, a total and one RankData per entry with uid,
 * nickname, avatar and the integer fields integral and wave, all exposed through getters.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class GameRank {
	private String result;
	private int total;
	private ArrayList<RankData> data;

	public String getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<RankData> getData() {
		return data;
	}

	/** 排名 */
	public static class RankData {
		private String uid;
		private String nickname;
		private String avatar;
		/**
		 * Unset int fields default to 0 and unset strings to null.
		 */
		private int integral;
		private int wave;

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getIntegral() {
			return integral;
		}

		public int getWave() {
			return wave;
		}
	}
}
