/*
 * Callback asked to open photos, given a user id.
 */
package com.game.view;

public interface onOpenPhotoListener {
	void onOpenPhoto(String userId);
}
