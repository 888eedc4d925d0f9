/*
 * Shows a banner carousel above a list of recommended posts, and fills both from one POST request.
 * The constructor connects a ViewFlow and a ListView to adapters over the ads and contents lists,
 * then calls loadData. If a user is stored, loadData sends the request with that user's sid; if
 * not, it starts a visitor login whose result comes back to the Handler field. A SUCCESS response
 * replaces both lists and shows the content, INVALID starts a new visitor login that leads back to
 * loadData, and anything else shows the error layout, which retries when tapped.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameImageAdapter;
import com.game.adapter.GameRecommendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.widget.ViewFlow;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 推荐：顶部轮播广告，下面是推荐的帖子
 */
@SuppressLint("ViewConstructor")
public class GameRecommendView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "RecommendView";
	Activity activity;
	ViewFlow viewFlow;
	ListView listView;
	LinearLayout contentLayout;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	private GameUser user;
	private GameImageAdapter imageAdapter;
	private GameRecommendAdapter adapter;
	/**
	 * These lists are created once and never reassigned; parseResponse clears and refills them in
	 * place, then notifies the adapters that were given these same objects in the constructor.
	 */
	ArrayList<GameRecommend.Ads> ads = new ArrayList<GameRecommend.Ads>();
	ArrayList<GameRecommend.Content> contents = new ArrayList<GameRecommend.Content>();
	private onOpenPostDetailListener postListener;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that built this view, so login
		// results are handled on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				loadData();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;
			default:
				break;
			}
		}
	};

	public void setOnOpenPostDetailListener(onOpenPostDetailListener l) {
		postListener = l;
	}

	public ViewFlow getViewFlow() {
		return viewFlow;
	}

	public GameImageAdapter getGameImageAdapter() {
		return imageAdapter;
	}

	public GameRecommendView(Activity activity) {
		super(activity);
		this.activity = activity;
		// The layout is inflated with a null parent, so its root's XML layout params are dropped;
		// addView supplies MATCH_PARENT in both directions instead.
		View rootView = LayoutInflater.from(activity).inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_recommend"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 广告和列表的Adapter先建好，数据到达后再刷新
		viewFlow = (ViewFlow) findViewById(GameMResource.getIdentifier(activity, "id", "game_recommend_viewflow"));
		imageAdapter = new GameImageAdapter(activity, ads);
		viewFlow.setAdapter(imageAdapter);
		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_recommend_lv_posts"));
		adapter = new GameRecommendAdapter(activity, contents);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		contentLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_recommend_layout_content"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_recommend_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_recommend_layout_error"));
		errorLayout.setOnClickListener(this);

		// Loading starts as soon as the view exists, so every field the callbacks touch must be
		// assigned above this call.
		loadData();
	}

	/**
	 * Used for the first load, for retries and for the reload after login; with no network it
	 * shows a dialog and returns without changing any layout visibility.
	 */
	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestRecommend();
		} else {
			// With no stored user, log in as a visitor with an empty name and password; the
			// handler receives the outcome, and LOGIN_SUCCESS calls loadData again to send the
			// request.
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	private void requestRecommend() {
		String sid = user.getSid();
		// With an empty sid the request is skipped and only a debug line is logged; no layout
		// visibility changes.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestRecommend");
			NetHttpHandler nhh = new NetHttpHandler(activity);
			nhh.addParam("sid", sid);
			nhh.addParam("gid", GameConfigs.gameId);
			nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
			nhh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					// Only a 200 status with a non-empty body is parsed; any other status, or a
					// missing or empty body, shows the error layout.
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body);
					} else {
						showError();
					}
				}
			});
			nhh.setRequest(GameConfigs.GAME_RECOMMEND_URL, HttpHandler.HttpRequestType.POST);
			nhh.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：" + "sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		final GameRecommend recommend = new Gson().fromJson(new String(body), GameRecommend.class);
		if (recommend.getResult().equals("SUCCESS")) {
			// List edits and visibility changes are posted with runOnUiThread, so they run on the
			// UI thread whichever thread delivers the response.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing first makes each successful load replace the earlier ads and posts
					// instead of appending; a null ads or contents part leaves that list empty.
					ads.clear();
					contents.clear();
					if (recommend.getAds() != null) {
						ads.addAll(recommend.getAds());
					}
					if (recommend.getContents() != null) {
						contents.addAll(recommend.getContents());
					}
					imageAdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					contentLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				}
			});
		} else if (recommend.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_recommend_layout_error")) {
			// Progress shows while the reload runs; the content layout only becomes visible again
			// when parseResponse succeeds.
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (postListener != null) {
			postListener.onOpenPost(contents.get(position).getTid());
		}
	}
}
