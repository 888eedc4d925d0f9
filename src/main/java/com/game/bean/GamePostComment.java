/*
 * Holds a post's comment page: a result string, a total and one Data per comment.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 帖子的评论列表
 */
public class GamePostComment {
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
		/**
		 * Each comment carries the commenter's uid, nickname and avatar, the text and an updated
		 * time, and is read through getters only.
		 */
		private String cid;
		private String uid;
		private String nickname;
		private String avatar;
		private String comment;
		private long updated;
		/**
		 * Names the user being replied to; as a reference it stays null unless filled, so readers
		 * need a null check.
		 */
		private To to;

		public String getCid() {
			return cid;
		}

		public String getUid() {
			return uid;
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

		public To getTo() {
			return to;
		}

		/** 被回复的用户 */
		public static class To {
			private String uid;
			private String nickname;

			public String getUid() {
				return uid;
			}

			public String getNickname() {
				return nickname;
			}
		}
	}
}
