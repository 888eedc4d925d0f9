/*
 * Refresh callback with no arguments that GameUpdateNicknameView passes to login.
 */
package com.game.view;

public interface onRefreshViewListener {
	void onRefresh();
}
