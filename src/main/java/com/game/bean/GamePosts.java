/*
 * Holds one page of posts: a result string, a total and one Data per post.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 帖子列表
 */
public class GamePosts {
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

	/** 帖子 */
	public static class Data {
		/**
		 * GameShowAdapter reads nickname, avatar, text and time for each row, shows the simg
		 * picture only when simg is non-empty, and reports uid when the avatar is tapped.
		 */
		private String tid;
		private String uid;
		private String nickname;
		private String avatar;
		private String text;
		private String simg;
		private String img;
		private long time;
		private int likeCount;
		/**
		 * likeCount and commentCount are plain ints that default to 0 when unset.
		 */
		private int commentCount;

		public String getTid() {
			return tid;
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

		public String getText() {
			return text;
		}

		public String getSimg() {
			return simg;
		}

		public String getImg() {
			return img;
		}

		public long getTime() {
			return time;
		}

		public int getLikeCount() {
			return likeCount;
		}

		public int getCommentCount() {
			return commentCount;
		}
	}
}
