/*
 * Holds an album page: a result string, a total and one Data per picture with a tid plus simg and
 * img strings.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 图册
 */
public class GamePhotoResult {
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

	/** 图片 */
	public static class Data {
		private String tid;
		private String simg;
		/**
		 * Unset fields stay null, so callers need to check them before use.
		 */
		private String img;

		public String getTid() {
			return tid;
		}

		public String getSimg() {
			return simg;
		}

		public String getImg() {
			return img;
		}
	}
}
