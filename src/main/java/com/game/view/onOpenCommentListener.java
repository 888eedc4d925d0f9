/*
 * Callback asked to open comments, given a user id.
 */
package com.game.view;

public interface onOpenCommentListener {
	void onOpenComment(String userId);
}
