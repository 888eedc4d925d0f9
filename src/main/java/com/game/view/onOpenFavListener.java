/*
 * Callback asked to open favourites, given a user id.
 */
package com.game.view;

public interface onOpenFavListener {
	void onOpenFav(String userId);
}
