/*
 * Shows the recommendation feed as a single activity. It opens a post detail when a post is
 * chosen, either from the recommend view or from its image adapter. Opening a post marks a
 * sub-page and clears GameConfigs.sdkEnabled. A back press rebuilds the feed, which schedules the
 * flag's return. The auto-scrolling ViewFlow of the current feed is kept so its timer can be
 * stopped when the activity is destroyed.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.adapter.GameImageAdapter;
import com.game.frame.GameMainFragment;
import com.game.utils.GameConfigs;
import com.game.view.GamePostDetailView;
import com.game.view.GameRecommendView;
import com.game.view.onOpenPageListener;
import com.game.view.onOpenPostDetailListener;
import com.game.widget.ViewFlow;

/**
 * 推荐页面
 * 
 */
public class GameRecommendPage extends Activity implements onOpenPageListener,
		onOpenPostDetailListener {

	protected static final String TAG = "RecommendPage";

	/**
	 * Kept so onDestroy can stop its timer. It is replaced each time showRecommendView rebuilds
	 * the page.
	 */
	private ViewFlow viewFlow;

	/**
	 * Replaced by a new view each time the feed is rebuilt.
	 */
	private GameRecommendView recommendView;

	private boolean inSubPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameMainFragment mFragment = GameMainFragment.instance;
		mFragment.setOnOpenPageListener(this);
		showRecommendView();
	}

	/**
	 * 推荐的相关信息
	 */
	private void showRecommendView() {
		recommendView = new GameRecommendView(this);

		recommendView.setOnOpenPostDetailListener(this);
		setContentView(recommendView);
		// Read only after the view is built and set, so it always belongs to the feed currently on
		// screen.
		viewFlow = recommendView.getViewFlow();

		// The adapter may be absent, in which case only the view's own listener reports chosen
		// posts.
		GameImageAdapter adapter = recommendView.getGameImageAdapter();
		if (adapter != null)
			adapter.setPostListener(this);

		inSubPage = false;

		// sdkEnabled is restored 200 ms after the recommend view is shown, unless a post has opened
		// by then. onOpenPost clears it.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (!inSubPage) {
					GameConfigs.sdkEnabled = true;
				}
			}
		}, 200);
	}

	/**
	 * 物理按键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so on the feed itself a back press does
		// nothing here.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (inSubPage)
				showRecommendView();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a recommend view that returned no ViewFlow.
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
		}
	}

	@Override
	public void onOpenPost(String postId) {
		inSubPage = true;
		GameConfigs.sdkEnabled = false;
		GamePostDetailView pv = new GamePostDetailView(this, postId);
		setContentView(pv);
	}

	@Override
	public void onOpen() {
	}

}
