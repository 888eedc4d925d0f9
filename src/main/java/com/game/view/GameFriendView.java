/*
 * Shows a grid of up to twelve followers fetched in one POST request. The view switches between a
 * progress layout, the grid and an error layout. The constructor wires the listeners and calls
 * loadData, which either sends the request for the stored user or starts a visitor login that
 * reports back through handler. A good response is applied on the UI thread, and any failure shows
 * the error layout, which reloads when tapped. Tapping an item passes its uid to
 * onChooseFriendListener, and the all button calls onShowFirendsListener.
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
import android.widget.GridView;
import android.widget.LinearLayout;

import com.game.adapter.GameFriendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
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
 * 最新关注我的好友
 */
public class GameFriendView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "FriendView";
	Activity activity;
	GridView gridView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	/**
	 * Backs the grid adapter and is indexed by onItemClick. Each successful load clears it and
	 * fills it again.
	 */
	ArrayList<GameFriends.Data> friends = new ArrayList<GameFriends.Data>();
	private GameUser user;
	private onChooseFriendListener chooseListener;
	private onShowFirendsListener showListener;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOGIN_SUCCESS repeats the whole load, so the newly stored user is read. LOGIN_FAILED
			// shows the error layout for a manual retry.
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

	public GameFriendView(Activity activity) {
		super(activity);
		this.activity = activity;
		addView(LayoutInflater.from(activity).inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_friend"), null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		gridView = (GridView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_gv_friends"));
		gridView.setOnItemClickListener(this);
		findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_btn_all")).setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_layout_error"));
		errorLayout.setOnClickListener(this);

		loadData();
	}

	public void setOnChooseFriendListener(onChooseFriendListener l) {
		chooseListener = l;
	}

	public void setOnShowFirendsListener(onShowFirendsListener l) {
		showListener = l;
	}

	/**
	 * Reads the saved user again on every call, so a login that finished since the last try is
	 * picked up. With no network it only shows the dialog and leaves the layouts as they are.
	 */
	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestFriends();
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_btn_all")) {
			if (showListener != null) {
				showListener.onShow();
			}
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_layout_error")) {
			// showError hid the progress layout, so the retry shows it again before loading.
			progressLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadData();
		}
	}

	/**
	 * Always asks for page 1 with a size of 12, so there is no paging. An empty sid only logs and
	 * sends nothing, and the current layout stays.
	 */
	private void requestFriends() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestFriends");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			handler.addParam("gid", GameConfigs.gameId);
			handler.addParam("pageNum", "1");
			handler.addParam("pageSize", "12");
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					// A non-200 status, a missing body or a zero-length body all count as failure.
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body);
					} else {
						showError();
					}
				}
			});
			handler.setRequest(GameConfigs.FOLLOWERS_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		// Decodes the body with the platform default charset. SUCCESS fills the grid, INVALID
		// starts a visitor login that reloads through handler, and any other result shows the
		// error.
		final GameFriends result = new Gson().fromJson(new String(body), GameFriends.class);
		if (result.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Clearing first makes each load replace the list rather than append to it. A
					// null data list leaves the grid empty but visible.
					friends.clear();
					if (result.getData() != null) {
						friends.addAll(result.getData());
					}
					gridView.setAdapter(new GameFriendAdapter(activity, friends));
					gridView.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				}
			});
		} else if (result.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	/**
	 * Posted to the UI thread because both the network callback and the handler call it.
	 */
	final void showError() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gridView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (chooseListener != null) {
			// The grid has no header, so position indexes friends directly.
			chooseListener.onChoose(friends.get(position).getUid());
		}
	}
}
