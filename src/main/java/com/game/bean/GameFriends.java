/*
 * Holds one page of followers as filled by Gson in GameFriendListView, where result is compared
 * with "SUCCESS" and "INVALID", total feeds the header count, and each Data supplies a uid,
 * nickname and avatar.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 关注者列表
 */
public class GameFriends {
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

	/** 关注者 */
	public static class Data {
		private String uid;
		private String nickname;
		private String avatar;

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
