/*
 * Holds a favorites list whose entries reuse GamePosts.Data, the same type GameShowAdapter takes
 * for its rows.
 */
package com.game.bean;

import java.util.ArrayList;

/**
 * 收藏列表
 */
public class GameFavs {
	private String result;
	private int total;
	private ArrayList<GamePosts.Data> data;

	public String getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<GamePosts.Data> getData() {
		return data;
	}
}
