/*
 * Refresh callback with no arguments, declared the same way as onRefreshViewListener.
 */
package com.game.view;

public interface onRefreshHeadListener {
	void onRefresh();
}
