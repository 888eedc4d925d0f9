/*
 * Shows a user's photos in a grid, twelve per page; a more button fetches the next page, and
 * tapping a photo opens it in GameImagePage. loadData requests page pageNum with the stored user's
 * sid; with no stored user it starts a visitor login whose Handler result calls loadData again. A
 * SUCCESS response with data appends to photos and creates or notifies the adapter. INVALID logs
 * in again, and any other result or a failed request shows a tappable error layout that retries.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.game.GameImagePage;
import com.game.adapter.GamePhotoAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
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
 * 用户图册
 */
@SuppressLint("ViewConstructor")
public class GameUserPhotoView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "UserPhotoView";
	Activity activity;
	GridView gridView;
	LinearLayout contentLayout;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	Button moreButton;
	LinearLayout loadMoreProgress;
	GamePhotoAdapter adapter;
	private int pageNum = 1;
	ArrayList<GamePhotoResult.Data> photos = new ArrayList<GamePhotoResult.Data>();
	private GameUser user;
	/**
	 * An optional user id; when it is null or empty, the uid parameter is left out of the request.
	 */
	private String userId;

	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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

	public GameUserPhotoView(Activity activity, String uid) {
		super(activity);
		this.activity = activity;
		userId = uid;
		View rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_user_photo"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		gridView = (GridView) findViewById(GameMResource.getIdentifier(activity, "id", "game_user_photo_gv_photos"));
		gridView.setOnItemClickListener(this);
		contentLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_user_photo_layout_content"));
		// Unlike in GameShowView, the more button and its spinner are looked up in this view's own
		// layout, not in a separately inflated footer.
		loadMoreProgress = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id",
				"game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) findViewById(GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_user_photo_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_user_photo_layout_error"));
		errorLayout.setOnClickListener(this);

		loadData();
	}

	final void loadData() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestPhotoList();
		} else {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			// pageNum advances before the request, so while pageNum is 1 the first tap asks for
			// page 2.
			pageNum++;
			loadData();
		} else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_user_photo_layout_error")) {
			setLoading(true);
			loadData();
		}
	}

	private void requestPhotoList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestPhotoList");
			// This local NetHttpHandler hides the login Handler field only inside this method;
			// parseResponse still reaches the field.
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			if (!TextUtils.isEmpty(userId)) {
				handler.addParam("uid", userId);
			}
			handler.addParam("pageNum", pageNum + "");
			handler.addParam("pageSize", 12 + "");
			handler.addParam("gid", GameConfigs.gameId);
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					if (state == HttpURLConnection.HTTP_OK && body != null && body.length != 0) {
						parseResponse(body);
					} else {
						showError();
					}
				}
			});
			handler.setRequest(GameConfigs.POST_PHOTO_LIST_URL, HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：sid is null");
		}
	}

	private void parseResponse(byte[] body) {
		final GamePhotoResult result = new Gson().fromJson(new String(body), GamePhotoResult.class);
		if (result.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GamePhotoResult.Data> data = result.getData();
					// A null or empty page adds nothing and leaves the adapter alone, but
					// setLoading still runs to leave the loading state; until the first non-empty
					// page, the grid has no adapter.
					if (data != null && data.size() != 0) {
						photos.addAll(data);
						if (adapter == null) {
							adapter = new GamePhotoAdapter(activity, photos);
							gridView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					setLoading(false);
				}
			});
		} else if (result.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	private void setLoading(final boolean b) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLayout.setVisibility(b ? View.GONE : View.VISIBLE);
				// The more button is shown after every completed load, because this view keeps no
				// total to compare against.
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
				contentLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A GridView has no footer rows, so position maps straight into photos.
		Intent intent = new Intent(activity, GameImagePage.class);
		intent.putExtra("img", photos.get(position).getImg());
		activity.startActivity(intent);
	}
}
