/* Stand-in for the SlidingMenu library's fragment activity: a support-v4 FragmentActivity whose content is a GameSlidingMenu (menu behind, content above). */
package com.game.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public class GameSlidingFragmentActivity extends FragmentActivity {

	private GameSlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new GameSlidingMenu(this);
		// In the view tree at once, so fragments find their views through the activity.
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutId) {
		inflateInto(slidingMenu.getMenu(), layoutId);
	}

	@Override
	public void setContentView(int layoutId) {
		inflateInto(slidingMenu.getContent(), layoutId);
	}

	public GameSlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	private void inflateInto(ViewGroup container, int layoutId) {
		container.removeAllViews();
		getLayoutInflater().inflate(layoutId, container, true);
	}
}
