/*
 * Shows a paged list of favourited posts, either for the signed-in user or for the user id passed
 * in. initViews builds the list with a header label and a footer with a "more" button, then calls
 * loadData. loadData either requests a page or, when no session is stored, starts a visitor login;
 * the handler runs loadData again once that login succeeds. Responses are parsed into GameFavs,
 * whose entries are post items appended to the shared posts list behind a GameShowAdapter. pageNum
 * grows only through the more button, and tapping the error view requests the current page again.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFavs;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFavListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "FavListView";
	private View rootView;
	Activity activity;
	ListView listView;
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	Button moreButton;
	GameShowAdapter adapter;
	private TextView headerText;
	/**
	 * The next page to fetch. It starts at 1 and only onClick increments it, so every loaded page
	 * stays in posts.
	 */
	private int pageNum = 1;
	/**
	 * The same list object backs the adapter for its whole life; each new page is appended here
	 * and the adapter is only notified.
	 */
	ArrayList<GamePosts.Data> posts = new ArrayList<GamePosts.Data>();
	LinearLayout loadMoreProgress;
	private GameUser user;
	/**
	 * Null when the view is inflated from attributes, which drops the uid parameter and selects
	 * the first-person header.
	 */
	private String userId;
	
	// 登录回调：0 重新加载，1 显示错误页
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_SUCCESS:
				// Repeats loadData after the visitor login, so the stored user is read again and
				// the current page is fetched.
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
	public GameFavListView(Activity activity,AttributeSet attrs) {
		super(activity,attrs);
		initViews(activity);
	}
	public GameFavListView(Activity activity, String uid) {
		super(activity);
		// Assigned before initViews, because initViews calls loadData and the request reads this
		// id.
		userId = uid; 
		initViews(activity);
	}
	private void initViews(Activity activity){
		this.activity = activity;
		rootView = LayoutInflater.from(this.activity).inflate(GameMResource.getIdentifier(this.activity, "layout", "game_layout_friend_list"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// This view reuses the friend-list layout and its ids, so the error id that onClick
		// compares must match the one looked up here.
		listView = (ListView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_lv_friends"));
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this.activity)
				.inflate(GameMResource.getIdentifier(this.activity, "layout", "game_layout_rank_foot"), null);
		loadMoreProgress = (LinearLayout) layout.findViewById(GameMResource
				.getIdentifier(activity, "id", "game_rank_foot_layout_load_more_progress"));
		moreButton = (Button) layout.findViewById(GameMResource.getIdentifier(this.activity, "id",
				"game_rank_foot_btn_more"));
		moreButton.setOnClickListener(this);
		listView.addFooterView(layout);
		
		headerText = (TextView) LayoutInflater.from(this.activity).inflate(
				GameMResource.getIdentifier(this.activity, "layout", "game_layout_show_head"), null);
		// showFavCount updates this header label on every successful response.
		listView.addHeaderView(headerText);
		
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_progress"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error"));
		errorLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		loadData();
	}
	final void loadData() {
		user = GameUserManager.loadUser(activity);
		// A null user means loadUser found no session id, so the code logs in as a visitor instead
		// of requesting.
		if (user != null) {
			if(!GameAuxiliaryUtils.isNetworkAvailable(activity)){
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			requestFavList();
		}else{
			// Login runs with empty credentials in visitor mode and reports back through handler,
			// which either reloads or shows the error view.
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_rank_foot_btn_more")) {
			if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
				return;
			}
			// The button is hidden and the footer progress is shown until setLoading(false)
			// restores the button.
			moreButton.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			// The page number rises only after the network check passes, so a press made offline
			// does not skip a page.
			pageNum++;
			loadData();
		}else if (v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_list_layout_error")) {
			// Shows the full-screen progress, then repeats the request for the unchanged pageNum.
			setLoading(true);
			loadData();
		}
	}
	
	private void requestFavList() {
		String sid = user.getSid();
		// Guard only: loadUser already rejects an empty sid, and a failure here just logs.
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug(TAG + "：requestFavList");
			NetHttpHandler handler = new NetHttpHandler(activity);
			handler.addParam("sid", sid);
			if (!TextUtils.isEmpty(userId)) {
				handler.addParam("uid", userId);
			}
			// Example: on first load pageNum is 1 and pageSize is 10; one press of more asks for
			// page 2.
			handler.addParam("pageNum", pageNum + "");
			handler.addParam("pageSize", 10 + "");
			handler.addParam("gid", GameConfigs.gameId);
			handler.setCacheType(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int state, String message, byte[] body) {
					switch (state) {
					// Only a 200 with a non-empty body reaches parsing; every other status and an
					// empty body show the error view.
					case HttpURLConnection.HTTP_OK:
						if (body != null && body.length != 0) {
							// The list is made visible before parsing, and the error view replaces
							// it again only for an unrecognised result.
							setLoading(false);
							parseResponse(body);
						} else {
							showError();
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}
			});
			handler.setRequest("http://www.sns-server.example:8091/post/favList", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			GameAuxiliaryUtils.logDebug(TAG + "：" + "sid is null");
		}
	}
	private void parseResponse(byte[] body) {
		String json = new String(body);
		Gson gson = new Gson();
		final GameFavs favs = gson.fromJson(json, GameFavs.class);
		// SUCCESS appends entries on the UI thread; INVALID restarts the visitor login so the
		// handler can reload the same page; any other value shows the error view.
		if (favs.getResult().equals("SUCCESS")) {
			GameAuxiliaryUtils.logDebug(TAG + "：" + favs.toString());
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<GamePosts.Data> fs = favs.getData();
					showFavCount(favs.getTotal());
					// A null or empty page adds nothing, but the header total and the footer
					// button are still refreshed.
					if(fs != null && fs.size() != 0){
						posts.addAll(fs);
						// The adapter is built once, on the first non-empty page, with 1020 passed
						// as its third argument; later pages call notifyDataSetChanged on it.
						if(adapter == null){
							adapter = new GameShowAdapter(activity, posts, 1020);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
					setLoading(false);
				}
			});
		} else if(favs.getResult().equals("INVALID")){
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}else{
			showError();
		}
	}
	

	private void showFavCount(int total) {
		// Example: userId "42" against stored uid "7" with total 3 shows the "his favourites: 3"
		// text; a null id or a matching id shows the "my favourites" text.
		if(!TextUtils.isEmpty(userId) && !userId.equals(user.getUid())){
			headerText.setText("他的收藏：" + total + "条");
		}else{
			headerText.setText("我的收藏：" + total + "条");
		}
	}
	/**
	 * With false, the list and more button show and all progress and error views hide; with true,
	 * the full-screen progress replaces the list. Runs through runOnUiThread so the response
	 * callback can call it.
	 */
	private void setLoading(final boolean b) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!b){
					listView.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.VISIBLE);
					loadMoreProgress.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	final void showError() {

		// Hides the list and the progress and shows the error view, which acts as the retry target
		// in onClick.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
}
