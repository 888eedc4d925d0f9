/*
 * Holds the conversation list: a result string, a total and one Data per conversation with the
 * other user's nickname and avatar, a message text, its time and a direction code, all through
 * getters.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 私信会话列表
 */
public class GameMsgs {
	private String result;
	private int total;
	private ArrayList<Data> data;

	public String getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	/** 会话，id为对方的uid，direction 0为我发出 */
	public static class Data {
		private String id;
		private String nickname;
		private String avatar;
		private String msg;
		private long time;
		/**
		 * Uses the same 0-means-sent convention as GameMsgData.
		 */
		private int direction;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getMsg() {
			return msg;
		}

		public long getTime() {
			return time;
		}

		public int getDirection() {
			return direction;
		}
	}
}
