/*
 * Callback with no arguments, asked to open a page.
 */
package com.game.view;

public interface onOpenPageListener {
	void onOpen();
}
