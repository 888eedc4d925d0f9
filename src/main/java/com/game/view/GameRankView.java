/*
 * Shows a paged leaderboard in two modes, type 0 and type 1, chosen with two buttons. The disabled
 * button marks the mode on screen. loadData checks for a stored user and a network, then
 * requestRankList posts the current type and page. A visitor login starts when there is no user or
 * the server answers INVALID, and handler reloads on success. Pages are appended to ranks and
 * shown through adapter, which is replaced when the mode changes. Tapping a row sends that
 * player's uid to onChooseFriendListener.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 游戏排行榜：积分榜(type 0)与生存榜(type 1)
 */
public class GameRankView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RankView";
	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	LinearLayout loadMoreProgress;
	Button moreButton;
	Button integralButton;
	Button waveButton;
	GameRankAdapter adapter;
	/**
	 * 1-based page number. Load more increments it and a mode switch resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * Current mode: 0 for the integral button and 1 for the wave button. It is sent as the type
	 * parameter and compared with each reply's requestType.
	 */
	private int type = 0;
	ArrayList<GameRank.RankData> ranks = new ArrayList<GameRank.RankData>();
	private GameUser user;
	/**
	 * Row taps do nothing while it is null.
	 */
	private onChooseFriendListener listener;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOGIN_SUCCESS runs loadData again and LOGIN_FAILED shows the error layout.
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				loadData();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;
			}
		}
	};

	public GameRankView(Activity activity) {
		super(activity);
		this.activity = activity;
		addView(LayoutInflater.from(activity).inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank"), null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_lv_ranks"));
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		listView.addFooterView(layout);

		integralButton = (Button) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_btn_integral"));
		waveButton = (Button) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_btn_wave"));
		integralButton.setOnClickListener(this);
		waveButton.setOnClickListener(this);
		// The view starts in mode 0, so that button starts disabled.
		integralButton.setEnabled(false);
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		loadData();
	}

	public void setOnChooseFriendsListener(onChooseFriendListener l) {
		listener = l;
	}

	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestRankList();
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			// The button is swapped for a spinner until setLoading(false) brings it back.
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_layout_error")) {
			setLoading(true);
			loadData();
		} else if (v == integralButton || v == waveButton) {
			// 切换排行方式，从第一页重新加载
			type = v == integralButton ? 0 : 1;
			integralButton.setEnabled(type != 0);
			waveButton.setEnabled(type != 1);
			pageNum = 1;
			ranks.clear();
			// The adapter takes the type, so a new one is built. ranks is cleared first, so no
			// rows from the old mode remain.
			adapter = new GameRankAdapter(activity, ranks, type);
			listView.setAdapter(adapter);
			setLoading(true);
			loadData();
		}
	}

	private void requestRankList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestRankList");
			// Stores the mode at send time, so a late reply can be recognised after the mode has
			// changed.
			final int requestType = type;
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("gid", GameConfigs.gameId);
			handler.addParam("type", type + "");
			handler.addParam("pageNum", pageNum + "");
			handler.addParam("pageSize", 10 + "");
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body, requestType);
					} else {
						showError();
					}
				}
			});
			// Both modes use the same URL and differ only in the type parameter.
			handler.setRequest(GameConfigs.INTEGRAL_LIST_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：sid is null");
		}
	}

	/**
	 * Only the UI work is posted to the UI thread. For example, a type 0 page still in flight when
	 * the user switches to type 1 comes back with requestType 0 and is dropped without touching
	 * ranks or the loading state.
	 */
	private void parseResponse(byte[] body, final int requestType) {
		final GameRank rank = new Gson().fromJson(new String(body), GameRank.class);
		if (rank.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 已切换到另一排行方式时丢弃旧结果
					if (requestType != type) {
						return;
					}
					ArrayList<GameRank.RankData> data = rank.getData();
					// A null or empty page adds nothing. The adapter is built on the first
					// non-empty page unless a mode switch already made one.
					if (data != null && data.size() != 0) {
						ranks.addAll(data);
						if (adapter == null) {
							adapter = new GameRankAdapter(activity, ranks, type);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// Shows the list and restores the load-more button even after an empty page.
					setLoading(false);
				}
			});
		} else if (rank.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * true shows only the progress layout and false shows the list. Both reset the footer to its
	 * button and hide the error layout.
	 */
	private void setLoading(final boolean b) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listView.setVisibility(b ? View.GONE : View.VISIBLE);
				moreButton.setVisibility(View.VISIBLE);
				loadMoreProgress.setVisibility(View.GONE);
				progressLayout.setVisibility(b ? View.VISIBLE : View.GONE);
				errorLayout.setVisibility(View.GONE);
			}
		});
	}

	final void showError() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Also hides the list, so rows already loaded stay out of sight until a retry
				// succeeds.
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 最后一行是加载更多
		if (listener != null && position < ranks.size()) {
			// There is no header, so position indexes ranks directly. The footer's position equals
			// ranks.size() and fails the check above.
			listener.onChoose(ranks.get(position).getUid());
		}
	}
}
