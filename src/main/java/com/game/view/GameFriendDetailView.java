/*
 * Shows a friend's profile: it loads the stored session, fetches the friend's profile counts and
 * follow relation from a server, then fetches their game list and shows it as a single row.
 * Control runs initViews, checkLoginAndLoad, requestUserInfo, handleUserInfo, requestGames,
 * handleGames and finally showGames. Network callbacks reach the views only through
 * activity.runOnUiThread. When no user is stored, or the server answers INVALID, a visitor login
 * starts, and its result comes back through handler, which restarts loading on success or shows
 * the error panel on failure. The fields user, following and gameAdapter are set by these
 * callbacks and read by the click handlers for follow, private message and retry.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFollowResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The view is its own OnClickListener, so one onClick method dispatches every click by comparing
 * view ids, which are resolved by name at run time through GameMResource.
 */
public class GameFriendDetailView extends LinearLayout implements View.OnClickListener{

	private static final String logTag = "FriendDetailView";
	private View rootView;
	private LinearLayout photoLayout;
	private LinearLayout favLayout;
	private LinearLayout commentLayout;
	private LinearLayout likeLayout;
	private LinearLayout gameLayout;
	private onOpenPhotoListener photoListener;
	private onOpenFavListener favListener;
	private onOpenCommentListener commentListener;
	private onOpenLikeListener likeListener;
	private Button sendButton;
	/**
	 * Set only by the Activity,String constructor; with the AttributeSet constructor it stays
	 * null, and every request guarded by TextUtils.isEmpty(friendUid) is then skipped with a debug
	 * log.
	 */
	private String friendUid;
	
	LinearLayout progressLayout;
	LinearLayout errorLayout;
	TextView nameView;
	TextView photoCountView;
	TextView favCountView;
	TextView commentCountView;
	TextView likeCountView;
	ProgressDialog loadingDialog;

	/**
	 * Session of the current player, loaded in checkLoginAndLoad; its sid goes with every request.
	 * The retry click checks it for null to choose between reloading only the profile and
	 * repeating the login check.
	 */
	GameUser user;
	ScrollView scrollView;
	Activity activity;
	GridView gameGridView;
	ProgressBar loadProgress;
	Button followButton;
	ProgressDialog followDialog;
	/**
	 * Mirrors the server relation, where any non-zero relation counts as following; it picks the
	 * request parameter in handleFollow and the button's label and background.
	 */
	boolean following = false;
	/**
	 * Stays null until showGames runs with a non-empty list.
	 */
	GameAdapter gameAdapter;
	
	/**
	 * Receives the result that GameAuxiliaryUtils.login posts. LOGIN_SUCCESS reruns
	 * checkLoginAndLoad, which should now find a stored user; LOGIN_FAILED shows the error panel.
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GameConfigs.LOGIN_SUCCESS:{
				checkLoginAndLoad();
			}break;
			case GameConfigs.LOGIN_FAILED:{
				showError();
			}break;
			}
		}
	};

	public GameFriendDetailView(Activity context, String uid) {
		super(context);
		friendUid = uid;
		initViews(context);
	}

	public GameFriendDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public void setOnOpenLikeListener(onOpenLikeListener l){
		likeListener = l;
	}

	public void setOnOpenFavListener(onOpenFavListener l){
		favListener = l;
	}
	
	public void setOnOpenCommentListener(onOpenCommentListener l){
		commentListener = l;
	}
	
	public void setOnOpenPhotoListener(onOpenPhotoListener l){
		photoListener = l;
	}

	/**
	 * The root layout is added before the findViewById calls, because findViewById searches this
	 * view's children; looking the views up before addView would return null.
	 */
	private void initViews(Activity context) {

		activity = context;
		rootView= LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_friend_detail"),null);
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage("发送中...");
		addView(rootView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		followDialog = new ProgressDialog(activity);
		loadProgress = (ProgressBar) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_pb_load_game"));
		gameLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_game"));
		progressLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_progress"));
		scrollView = (ScrollView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_scroll"));
		photoLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_photo"));
		favLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_fav"));
		commentLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_comment"));
		likeLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_like"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_error"));
		errorLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_game_update")).setOnClickListener(this);
		photoCountView = (TextView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_photo_count"));
		favCountView = (TextView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_fav_count"));
		commentCountView = (TextView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_comment_count"));
		likeCountView = (TextView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_like_count"));
		nameView = (TextView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_tv_name"));
		followButton = (Button) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_btn_follow"));
		followButton.setOnClickListener(this);
		sendButton = (Button) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_btn_send"));
		sendButton.setOnClickListener(this);
		
		// Visitors may not follow or send messages; INVISIBLE keeps the buttons' space so the
		// layout does not shift.
		if(GameUserManager.isVisitor(activity)){
			followButton.setVisibility(View.INVISIBLE);
			sendButton.setVisibility(View.INVISIBLE);
		}

		// Loading starts as soon as the view is constructed, so callers need no separate start
		// call.
		checkLoginAndLoad();
	}

	/**
	 * With no network it only shows a dialog and leaves the panels unchanged. With no stored user
	 * it starts a visitor login with empty credentials, and the outcome returns through handler.
	 */
	final void checkLoginAndLoad() {
		user = GameUserManager.loadUser(activity);
		if(user != null){
			if(!GameAuxiliaryUtils.isNetworkAvailable(activity)){
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
			}else{
				requestUserInfo();
			}
		}else{
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}
	
	/**
	 * Posts sid, gid and the friend's uid with caching off. A 200 with a non-empty body shows the
	 * content panel and parses it; a 200 with an empty body changes nothing; any other status
	 * shows the error panel.
	 */
	private void requestUserInfo() {
		
		String sid = user.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendUid)){
			GameAuxiliaryUtils.logDebug(logTag+"：requestUserInfo");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("sid", sid);
			httpHandler.addParam("gid", GameConfigs.gameId);
			httpHandler.addParam("uid", friendUid);
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int statusCode, String message, byte[] binaryData) {
					switch(statusCode){
					case HttpURLConnection.HTTP_OK:{
						if(binaryData != null && binaryData.length != 0){
							// The content panel is revealed before parsing, so a later INVALID or
							// failed result replaces it only through login or showError.
							showLoadingState(false);
							handleUserInfo(binaryData);
						}
					}break;
					case HttpURLConnection.HTTP_UNAVAILABLE:{
						showError();
					}break;
					default:{
						showError();
					}break;
					}
				}
			});
			httpHandler.setRequest("http://api.gamesocial.example:8091/account/userinfo", HttpHandler.HttpRequestType.POST);
			httpHandler.execute();
		}else{
			GameAuxiliaryUtils.logDebug(logTag+"：sid is null");
		}
	}
	

	/**
	 * The parsed local GameUser shadows the field: the local holds the friend's profile, while the
	 * field keeps the player's own session and sid for later requests.
	 */
	private void handleUserInfo(byte[] binaryData) {
		
		Gson gson = new Gson();
		final GameUser user = gson.fromJson(new String(binaryData), GameUser.class);
		if(user.getResult().equals("SUCCESS")){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(user != null){
						nameView.setText(user.getNickname());
						// Each count is wrapped in parentheses; a photo count of 12 shows as (12).
						photoCountView.setText("("+user.getPhotoCount()+")");
						favCountView.setText("("+user.getFavoriteCount()+")");
						commentCountView.setText("("+user.getCommentCount()+")");
						likeCountView.setText("("+user.getLikeCount()+")");
						// A relation of 0 means not following; any other value, for example 1,
						// sets following to true and shows the unfollow label on a blue
						// background.
						following = user.getRelation() != 0;
						followButton.setText(following?"取消关注":"关注");
						followButton.setBackgroundResource(following?GameMResource.getIdentifier(activity, "drawable", "game_btn_blue")
								:GameMResource.getIdentifier(activity, "drawable", "game_btn_green"));
						
						// The game list is requested only after the profile succeeds, so games
						// never load for a failed profile.
						requestGames();
					}
				}
			});
		}
		else if(user.getResult().equals("INVALID")){
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
		else{
			showError();
		}
	}

	/**
	 * Sends the same parameters as requestUserInfo. Any non-200 status calls
	 * showLoadingState(false) rather than showError, so a failed game list still leaves the
	 * profile visible.
	 */
	final void requestGames() {
		
		String sid = user.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendUid)){
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("gid", GameConfigs.gameId);
			httpHandler.addParam("sid", sid);
			httpHandler.addParam("uid", friendUid);
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int statusCode, String message, byte[] binaryData) {
					switch(statusCode){
					case HttpURLConnection.HTTP_OK:{
						if(binaryData != null && binaryData.length != 0){
							handleGames(binaryData);
							showLoadingState(false);
						}
						
					}break;
					case HttpURLConnection.HTTP_UNAVAILABLE:{
						showLoadingState(false);
					}break;
					default:{
						showLoadingState(false);
					}break;
					}
				}
			});
			httpHandler.setRequest("http://api.gamesocial.example:8091/account/games", HttpHandler.HttpRequestType.POST);
			httpHandler.execute();
		}else{
			GameAuxiliaryUtils.logDebug(logTag+"：sid is null");
		}
	}
	
	/**
	 * On SUCCESS the grid is looked up and filled on the UI thread. The progress bar is hidden by
	 * a second runnable posted after it, whichever branch was taken.
	 */
	private void handleGames(byte[] binaryData) {

		final Gson gson = new Gson();
		final Games games = gson.fromJson(new String(binaryData), Games.class);

		if(games.getResult().equals("SUCCESS")){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Converts 85dp to pixels and uses it for both item sizes; at a density of 2.0
					// this gives 170px.
					int item_width = GameAuxiliaryUtils.dpToPx(activity, 85.0F);
					gameGridView = (GridView) findViewById(GameMResource.getIdentifier(activity, "id", "game_friend_detail_gridView"));
					showGames(item_width,item_width,games);
				}
			});

		}else if(games.getResult().equals("INVALID")){
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
		else{
			GameAuxiliaryUtils.showToast(activity, "数据获取失败");
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadProgress.setVisibility(ProgressBar.GONE);
			}
		});

	}

	/**
	 * Lays every game out in a single row: the column count equals the list size and the width is
	 * size times itemWidth, so 4 games at 170px give a 680px-wide grid. NO_STRETCH keeps each
	 * column exactly itemWidth. The cast requires the grid's parent to be a LinearLayout. A null
	 * or empty list leaves gameLayout untouched.
	 */
	final void showGames(int itemHeight, int itemWidth,Games games){
		
		final ArrayList<Games.Game> list = games.getGames();
		if(list != null&& list.size() != 0){
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gameGridView.getLayoutParams();
			params.height = LinearLayout.LayoutParams.FILL_PARENT;
			params.width = list.size() * itemWidth;
			gameGridView.setLayoutParams(params);
			gameGridView.setNumColumns(list.size());
			gameGridView.setColumnWidth(itemWidth);
			gameGridView.setStretchMode(GridView.NO_STRETCH);
			gameAdapter = new GameAdapter(activity, list);
			gameGridView.setAdapter(gameAdapter);
			gameLayout.setVisibility(View.VISIBLE);
			gameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The position indexes the same captured list that the adapter shows, so a
					// click maps to the game that was tapped.
					String downloadUrl = list.get(position).getDownload();
					if(!TextUtils.isEmpty(downloadUrl)){
			            GameAuxiliaryUtils.openBrowser(activity, downloadUrl);
					}else{
						Toast.makeText(activity, "暂无下载", Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
	}

	
	/**
	 * Shows either the content panel or the progress panel and always hides the error panel.
	 * Because it posts to the UI thread, network callbacks may call it.
	 */
	private void showLoadingState(final boolean isLoading){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isLoading){
					scrollView.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				}else{
					scrollView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			}
		})	;	
	}
	
	/**
	 * Hides both the content and the progress panels so that only the error panel, which is
	 * clickable for retry, remains visible.
	 */
	final void showError(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		})	;	
	}

	@Override
	public void onClick(View v) {
		 if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_btn_follow")){
			 handleFollow(following);
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_error")){
				// The progress panel is shown first; with a user present only the profile reloads,
				// otherwise the whole login check reruns.
				showLoadingState(true);
				if(user != null){
					requestUserInfo();
				}else{
					checkLoginAndLoad();
				}
				
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_photo")){
			 // Each open listener is optional and receives the friend's uid; if none is set, the
			 // click is ignored.
			 if (photoListener != null) {
				 photoListener.onOpenPhoto(friendUid);
			 }
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_fav")){
			 if (favListener != null) {
				 favListener.onOpenFav(friendUid);
			 }
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_comment")){
			 if (commentListener != null) {
				 commentListener.onOpenComment(friendUid);
			 }
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_layout_like")){
			 if (likeListener != null) {
				 likeListener.onOpenLike(friendUid);
			 }
		 }else if(v.getId() == GameMResource.getIdentifier(activity, "id", "game_friend_detail_btn_send")){
			 showSendDialog();
		 }
	}
	
	/**
	 * The dialog gets empty button labels and uses the OK and cancel buttons from the inflated
	 * layout instead. Empty text keeps the dialog open and shows a toast; non-empty text closes it
	 * before sending.
	 */
	private void showSendDialog(){
		
		RelativeLayout editLayout = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(GameMResource.getIdentifier(activity, "layout", "game_layout_edit_dialog"),null);
		final AlertDialog dialog = GameDialogUtil.createViewDialog(activity, "发送私信", editLayout, "", "", "", null);
		dialog.show();
		final EditText text = (EditText) editLayout.findViewById(GameMResource.getIdentifier(activity, "id", "game_edit_dialog_et_content"));
		text.setHint("输入私信内容...");
		editLayout.findViewById(GameMResource.getIdentifier(activity, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = text.getText().toString();
				if(!TextUtils.isEmpty(msg)){
					dialog.dismiss();
					requestSendMsg(msg);
				}else{
					GameAuxiliaryUtils.showToast(activity, "请输入评论内容");
				}
			}
		});
		
		editLayout.findViewById(GameMResource.getIdentifier(activity, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * loadingDialog is shown before the request, and every response path reaches
	 * onSendMsgResponse, which dismisses it. Non-200 statuses and empty bodies are passed as an
	 * empty array, so they end in the failure toast.
	 */
	private void requestSendMsg(String msg) {
		
		String sid = user.getSid();
		if(!TextUtils.isEmpty(sid)){
			loadingDialog.show();
			GameAuxiliaryUtils.logDebug(logTag+"：requestSendMsg");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("gid", GameConfigs.gameId);
			httpHandler.addParam("sid", sid);
			httpHandler.addParam("uid", friendUid);
			httpHandler.addParam("text", msg);
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int statusCode, String message, byte[] binaryData) {
					switch(statusCode){
					case HttpURLConnection.HTTP_OK:{
						if(binaryData != null && binaryData.length != 0){
							onSendMsgResponse(binaryData);
							showLoadingState(false);
						}else{
							onSendMsgResponse(new byte[0]);
						}
					}break;
					case HttpURLConnection.HTTP_UNAVAILABLE:{
						onSendMsgResponse(new byte[0]);
					}break;
					default:{
						onSendMsgResponse(new byte[0]);
					}break;
					}
				}
			});
			String url = "http://api.gamesocial.example:8091/post/sendmsg";
			httpHandler.setRequest("http://api.gamesocial.example:8091/post/sendmsg", HttpHandler.HttpRequestType.POST);
			httpHandler.executeUrl(url);
		}else{
			GameAuxiliaryUtils.logDebug(logTag+"：sid is null");
		}
	}
	
	/**
	 * Success is judged by the substring SUCCESS anywhere in the raw body, without JSON parsing;
	 * an empty array becomes an empty string and shows the failure toast.
	 */
	final void onSendMsgResponse(final byte[] binaryData){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String response = new String(binaryData);
				if(response.contains("SUCCESS")){
					Toast.makeText(activity, "私信发送成功", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(activity, "私信发送失败", Toast.LENGTH_LONG).show();
				}
				
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				
				// the adapter only exists once the friend's games have been shown
				if(gameAdapter != null){
					gameAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * The current state picks both the dialog message and the parameter name: destid while
	 * following, uid otherwise, both posted to the same follow endpoint.
	 */
	private void handleFollow(boolean isFollowing){
		String sid = user.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(friendUid)){
			GameAuxiliaryUtils.logDebug(logTag+"：handlerFollow");
			NetHttpHandler httpHandler = new NetHttpHandler(activity);
			httpHandler.addParam("gid", GameConfigs.gameId);
			httpHandler.addParam("sid", sid);
			if(isFollowing){
				followDialog.setMessage("取消关注中，请稍后");
				httpHandler.addParam("destid", friendUid);
			}else{
				followDialog.setMessage("关注中，请稍后");
				httpHandler.addParam("uid", friendUid);
			}
			followDialog.show();
			
			httpHandler.setCacheType(HttpHandler.CacheType.NOCACHE);
			httpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int statusCode, String message, byte[] binaryData) {
					switch(statusCode){
					case HttpURLConnection.HTTP_OK:{
						if(binaryData != null && binaryData.length != 0){
							// The response is handled before the dialog is dismissed; both post
							// runnables to the UI thread, which run in that order.
							handleFollowResponse(binaryData);
							dismissFollowDialog();
						}
					}break;
					case HttpURLConnection.HTTP_UNAVAILABLE:{
						dismissFollowDialog();
					}break;
					default:{
						dismissFollowDialog();
					}break;
					}
				}
			});
			httpHandler.setRequest("http://api.gamesocial.example:8091/account/follow", HttpHandler.HttpRequestType.POST);
			httpHandler.execute();
		}else{
			GameAuxiliaryUtils.logDebug(logTag+"：sid is null");
		}
	}
	
   /**
    * The isShowing check makes repeated calls harmless when several paths try to close the dialog.
    */
   final void dismissFollowDialog(){
	   activity.runOnUiThread(new Runnable() {
		   @Override
		   public void run() {
				if(followDialog != null && followDialog.isShowing()){
					followDialog.dismiss();
				}
		}
	});
   }
	
	/**
	 * The button's state comes from the relation the server returns, not from flipping following,
	 * so the view matches the server even if the result differs from the requested action. INVALID
	 * starts a visitor login; any other result shows a failure toast.
	 */
	final void handleFollowResponse(byte[] binaryData) {
		
		Gson gson = new Gson();
		final GameFollowResult result = gson.fromJson(new String(binaryData), GameFollowResult.class);
		GameAuxiliaryUtils.logDebug(logTag+"："+result.toString());
		if(result.getResult().equals("SUCCESS")){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(result.getRelation() != 0){
						GameAuxiliaryUtils.showToast(activity, "关注成功");
						followButton.setBackgroundResource(GameMResource.getIdentifier(activity, "drawable", "game_btn_blue"));
						followButton.setText("取消关注");
						following = true;
					}else{
						GameAuxiliaryUtils.showToast(activity, "取消关注成功");
						followButton.setBackgroundResource(GameMResource.getIdentifier(activity, "drawable", "game_btn_green"));
						followButton.setText("关注");
						following = false;
					}
				}
			});
	
		}
		else if(result.getResult().equals("INVALID")){
			GameAuxiliaryUtils.login(activity, handler, "", "", GameConfigs.LOGIN_WAY_VISITOR, null);
		}
		else{
			GameAuxiliaryUtils.showToast(activity, "数据获取失败");
		}
	}

}
