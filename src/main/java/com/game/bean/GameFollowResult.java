/*
 * Holds a follow request's result string and the resulting relation code, both exposed through
 * getters only.
 */
package com.game.bean;

/**
 * 关注的结果，relation 0为未关注
 */
public class GameFollowResult {
	private String result;
	private int relation;

	public String getResult() {
		return result;
	}

	public int getRelation() {
		return relation;
	}
}
