/*
 * Callback asked to open likes, given a user id.
 */
package com.game.view;

public interface onOpenLikeListener {
	void onOpenLike(String userId);
}
