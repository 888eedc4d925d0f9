/*
 * Holds a user's comment list as fields with getters only: a result string, a total and one Data
 * per comment carrying ids, author nickname and avatar, the text and an updated time.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 用户发表的评论列表
 */
public class GameComment {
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

	/** 评论 */
	public static class Data {
		private String cid;
		private String tid;
		private String nickname;
		private String avatar;
		private String comment;
		/**
		 * GameCommentAdapter passes this value to GameTimeRender.getRelativeTime for the row's
		 * time column.
		 */
		private long updated;

		public String getCid() {
			return cid;
		}

		public String getTid() {
			return tid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getComment() {
			return comment;
		}

		public long getUpdated() {
			return updated;
		}
	}
}
