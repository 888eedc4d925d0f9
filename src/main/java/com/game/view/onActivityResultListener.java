/*
 * Callback that passes on an activity result's request code, result code and data.
 */
package com.game.view;

import android.content.Intent;

public interface onActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
