/*
 * Holds recommended content as two independent lists: Ads entries that pair a tid with an img
 * string, and Content entries that pair a tid with a summary.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 推荐
 */
public class GameRecommend {
	private String result;
	/**
	 * Either list is null until filled, so readers must check it before iterating.
	 */
	private ArrayList<Ads> ads;
	private ArrayList<Content> contents;

	public String getResult() {
		return result;
	}

	public ArrayList<Ads> getAds() {
		return ads;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	/** 广告图 */
	public static class Ads {
		private String tid;
		private String img;

		public String getTid() {
			return tid;
		}

		public String getImg() {
			return img;
		}
	}

	/** 推荐帖子 */
	public static class Content {
		private String tid;
		private String summary;

		public String getTid() {
			return tid;
		}

		public String getSummary() {
			return summary;
		}
	}
}
