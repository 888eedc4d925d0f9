/*
 * Callback that GameRecommendView and GameShowView call with a tapped post's tid.
 */
package com.game.view;

public interface onOpenPostDetailListener {
	void onOpenPost(String postId);
}
