/*
 * Shows the signed-in user's profile screen: nickname, post counts, avatar, an unread-message
 * badge and a one-row grid of games. On creation it loads the saved user. If there is none, it
 * first logs in as a visitor, and uiHandler re-runs checkUser on success. The data then arrives
 * through a chain of POST requests: user info, then message count, then games, each step starting
 * the next from its callback. The user field is reloaded from GameUserManager by several methods,
 * and handleUserInfo saves server values back into it. Tapping the avatar starts pick-and-crop;
 * the fragment's result callback then uploads the cropped file, and uiHandler receives the
 * outcome.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgCount;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak covers the anonymous Handler subclass below; ViewConstructor covers the
 * constructors, which take an Activity rather than the usual Context and AttributeSet pair.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameMimeView extends LinearLayout implements View.OnClickListener,
		onActivityResultListener {

	// Passed to pickAndCropImage in onClick and matched again in onActivityResult, so both uses
	// must keep the same value.
	private static final int REQUEST_CODE_CROP_HEAD = 3;
	private static final String TAG = "MimeInfoView";

	// Host activity, used for resource lookups, UI-thread posting, network handlers, dialogs and
	// toasts.
	Activity activity;
	GameImageBitmapCache imageCache;
	ImageView iconView;
	View rootView;
	LinearLayout gameLayout;
	LinearLayout progressLayout;
	ScrollView scrollView;
	LinearLayout errorLayout;
	LinearLayout loadGameLayout;
	TextView msgCountText;
	TextView photoCountText;
	TextView favCountText;
	TextView commentCountText;
	TextView likeCountText;
	TextView nameText;
	// Set only from the image cache in loadHeadIcon; it stays stale or null when the avatar comes
	// from GameImageLoader instead.
	Bitmap headBitmap;
	private LinearLayout photoLayout;
	private LinearLayout favLayout;
	private LinearLayout commentLayout;
	private LinearLayout likeLayout;
	private onOpenMsgListener msgListener;
	private onOpenLikeListener likeListener;
	private onOpenFavListener favListener;
	private onOpenCommentListener commentListener;
	private onOpenPhotoListener photoListener;
	// Reloaded from GameUserManager by checkUser, requestGames, requestMsgCount and uploadAvatar,
	// so in-memory edits only last if saveUser runs first.
	GameUser user;
	// Looked up only inside handleGames, so showGames depends on that lookup having run before it.
	GridView gridView;
	private GameAdapter adapter;

	public void setOnOpenMsgListener(onOpenMsgListener l) {
		msgListener = l;
	}

	public void setOnOpenLikeListener(onOpenLikeListener l) {
		likeListener = l;
	}

	public void setOnOpenFavListener(onOpenFavListener l) {
		favListener = l;
	}

	public void setOnOpenCommentListener(onOpenCommentListener l) {
		commentListener = l;
	}

	public void setOnOpenPhotoListener(onOpenPhotoListener l) {
		photoListener = l;
	}

	// Created on the thread that constructs the view, so login and upload helpers can post results
	// back to it. LOGIN_SUCCESS re-enters checkUser, which now finds the user the login saved.
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.UPLOAD_DONE:
				// The upload helper is expected to put the raw response body string in obj.
				String result = (String) msg.obj;
				handleUploadResult(result);
				break;
			case GameConfigs.UPLOAD_FAILED:
				dismissProgressDialog();
				GameAuxiliaryUtils.showToast(activity, "上传头像失败，请重试");
				break;
			case GameConfigs.LOGIN_SUCCESS:
				checkUser();
				break;
			case GameConfigs.LOGIN_FAILED:
				showError();
				break;

			default:
				break;
			}
		}

	};
	// Called after a successful upload has been drawn, so other screens can refresh their copy of
	// the avatar.
	onRefreshHeadListener refreshHeadListener;

	public void setOnRefreshHeadListener(onRefreshHeadListener l) {
		refreshHeadListener = l;
	}

	public GameMimeView(Activity activity) {
		super(activity);
		initViews(activity);
	}

	public GameMimeView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initViews(activity);
	}

	// 头像临时URL
	private static final String HEAD_TEMP_PATH = "/sdcard/game_sdk/head_temp.png";
	// The crop writes its output through this URI, while uploadAvatar reads HEAD_TEMP_PATH, so
	// both must name the same file.
	private static final String HEAD_TEMP_URI = "file:///sdcard/game_sdk/head_temp.png";
	Uri photoUri;
	ProgressDialog progressDialog;

	// Inflates and attaches the layout first, because findViewById searches this view's children
	// and returns nothing before addView. GameMainFragment.instance must already exist, since it
	// is used here without a check. checkUser runs last because its callbacks write into the views
	// found here.
	private void initViews(Activity activity) {
		this.activity = activity;
		rootView = LayoutInflater.from(this.activity).inflate(
				GameMResource.getResourceId(this.activity, "layout", "game_layout_me"),
				null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		imageCache = GameImageBitmapCache.getInstance();

		// Registers with the fragment so crop results reach onActivityResult in this view.
		GameMainFragment.instance.setOnActivityResultListener(this);

		// The same URI is the crop destination and, after upload, the source decoded for the new
		// avatar.
		photoUri = Uri.parse(HEAD_TEMP_URI);

		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setMessage("上传中，请稍后");

		this.gameLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_game"));
		iconView = (ImageView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_icon_game"));
		iconView.setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_progress"));
		loadGameLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_load_game"));
		scrollView = (ScrollView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_layout_scroll"));
		photoLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_photo"));
		favLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_layout_fav"));
		commentLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_comment"));
		likeLayout = (LinearLayout) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_layout_like"));
		errorLayout = (LinearLayout) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_layout_error"));
		errorLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		msgCountText = (TextView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_tv_num"));
		findViewById(
				GameMResource.getResourceId(this.activity, "id", "game_me_tv_game_update"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getResourceId(this.activity, "id", "game_me_layout_msg"))
				.setOnClickListener(this);
		photoCountText = (TextView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_tv_photo_count"));
		favCountText = (TextView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_tv_fav_count"));
		commentCountText = (TextView) findViewById(GameMResource.getResourceId(
				this.activity, "id", "game_me_tv_comment_count"));
		likeCountText = (TextView) findViewById(GameMResource.getResourceId(this.activity,
				"id", "game_me_tv_like_count"));
		nameText = (TextView) findViewById(GameMResource.getResourceId(this.activity, "id",
				"game_me_tv_name"));

		checkUser();
	}

	// Three outcomes: a saved user with network fetches profile info, a saved user offline gets
	// the no-network dialog, and no saved user triggers a visitor login.
	final void checkUser() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			if (GameAuxiliaryUtils.isNetworkAvailable(activity)) {
				requestUserInfo();
			} else {
				GameAuxiliaryUtils.showNoNetworkDialog(activity);
			}
		} else {
			// Empty credentials with the visitor login way; the result comes back to uiHandler as
			// LOGIN_SUCCESS or LOGIN_FAILED.
			GameAuxiliaryUtils
					.login(activity, uiHandler, "", "",
							GameConfigs.LOGIN_WAY_VISITOR, null);
		}
	}

	// The default drawable is set first, so an empty avatar, or a download still in flight, shows
	// the placeholder. A cache hit is shown at once; a miss hands the URL to GameImageLoader,
	// which fills iconView itself.
	final void loadHeadIcon() {
		iconView.setImageResource(GameMResource.getResourceId(activity, "drawable",
				"game_default_head"));
		String icon = user.getAvatar();
		if (!TextUtils.isEmpty(icon)) {
			headBitmap = imageCache.get(icon);
			if (headBitmap == null) {
				new GameImageLoader(iconView, activity, GameConfigs.LOADER_TYPE_AVATAR).execute(icon);
			} else {
				iconView.setImageBitmap(headBitmap);
			}
		}
	}

	// Posts gid and sid with caching off. OK with a non-empty body goes to handleUserInfo. OK with
	// an empty body changes nothing, and every other status, including 503, shows the error
	// layout. An empty sid only logs.
	private void requestUserInfo() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			GameAuxiliaryUtils.logDebug("MimeInfoView：requestMimeUserInfo");

			NetHttpHandler nhh = new NetHttpHandler(activity);
			nhh.addParam("gid", GameConfigs.gameId);
			nhh.addParam("sid", sid);
			nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
			nhh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String message, byte[] data) {

					switch (code) {
					case HttpURLConnection.HTTP_OK:
						if (data != null && data.length != 0) {
							handleUserInfo(data);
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
			nhh.setRequest("http://www.api-server.example:8091/account/userinfo",
					HttpHandler.HttpRequestType.POST);
			nhh.execute();
		} else {
			GameAuxiliaryUtils.logDebug("MimeInfoView：sid is null");
		}
	}

	// Branches on the JSON result string: SUCCESS updates views and the stored user on the UI
	// thread, INVALID triggers a visitor login that leads back to checkUser, and anything else
	// shows the error layout.
	private void handleUserInfo(final byte[] data) {
		Gson gson = new Gson();
		final GameUser info = gson.fromJson(new String(data), GameUser.class);
		if (info.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (info != null) {
						nameText.setText(info.getNickname());
						photoCountText.setText("(" + info.getPhotoCount() + ")");
						favCountText.setText("("
								+ info.getFavoriteCount() + ")");
						commentCountText.setText("("
								+ info.getCommentCount() + ")");
						likeCountText.setText("(" + info.getLikeCount() + ")");

						// Copies the server fields into the stored user while keeping its sid,
						// which the later requests still need.
						user.setUid(info.getUid());
						user.setNickname(info.getNickname());
						user.setAvatar(info.getAvatar());
						user.setFavoriteCount(info.getFavoriteCount());
						user.setPhotoCount(info.getPhotoCount());
						user.setLikeCount(info.getLikeCount());
						user.setCommentCount(info.getCommentCount());

						// The order matters: loadHeadIcon must follow setAvatar to use the new
						// URL, and saveUser must precede requestMsgCount because that method
						// reloads the user from storage.
						loadHeadIcon();
						GameUserManager.saveUser(activity, user);

						requestMsgCount();
					}
				}
			});
		} else if (info.getResult().equals("INVALID")) {
			GameAuxiliaryUtils
					.login(activity, uiHandler, "", "",
							GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			showError();
		}
	}

	// Expects a saved user, since getSid is called on the loaded value directly. The request is
	// the same gid and sid POST as the other calls.
	final void requestGames() {
		user = GameUserManager.loadUser(activity);
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			final NetHttpHandler nhh = new NetHttpHandler(activity);
			nhh.addParam("gid", GameConfigs.gameId);
			nhh.addParam("sid", sid);
			nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
			nhh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String message, byte[] data) {

					// Every status hides the progress layout, but only OK with a body fills the
					// grid; other statuses leave the load-game area as it was.
					switch (code) {
					case HttpURLConnection.HTTP_OK:
						if (data != null && data.length != 0) {
							handleGames(data);
							showProgress(false);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						break;
					default:
						showProgress(false);
						break;
					}

				}
			});
			nhh.setRequest("http://www.api-server.example:8091/account/games",
					HttpHandler.HttpRequestType.POST);
			nhh.execute();
		} else {
			GameAuxiliaryUtils.logDebug("MimeInfoView：sid is null");
		}
	}

	// Whatever the status, requestGames follows, so the game row still loads when the count fails.
	// The one exception is OK with an empty body, which neither hides progress nor requests games.
	final void requestMsgCount() {
		user = GameUserManager.loadUser(activity);
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			final NetHttpHandler nhh = new NetHttpHandler(activity);
			nhh.addParam("gid", GameConfigs.gameId);
			nhh.addParam("sid", sid);
			nhh.setCacheType(HttpHandler.CacheType.NOCACHE);
			nhh.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int code, String message, byte[] data) {

					switch (code) {
					case HttpURLConnection.HTTP_OK:
						if (data != null && data.length != 0) {
							handleMsgCount(data);
							showProgress(false);
							requestGames();
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						requestGames();
						break;
					default:
						showProgress(false);
						requestGames();
						break;
					}

				}
			});
			nhh.setRequest("http://www.api-server.example:8091/post/msgCount",
					HttpHandler.HttpRequestType.POST);
			nhh.execute();
		} else {
			GameAuxiliaryUtils.logDebug("MimeInfoView：sid is null");
		}
	}

	// A count above zero, for example 3, shows "3" in the badge. Zero or below hides it, as does
	// any result other than SUCCESS or INVALID.
	private void handleMsgCount(final byte[] data) {
		Gson gson = new Gson();
		final GameMsgCount count = gson.fromJson(new String(data),
				GameMsgCount.class);
		if (count.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameAuxiliaryUtils.logDebug("MimeInfoView：" + count);
					int c = count.getCount();
					if (c > 0) {
						msgCountText.setText(c + "");
						msgCountText.setVisibility(View.VISIBLE);
					} else {
						msgCountText.setVisibility(View.GONE);
					}
				}
			});
		} else if (count.getResult().equals("INVALID")) {
			GameAuxiliaryUtils
					.login(activity, uiHandler, "", "",
							GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					msgCountText.setVisibility(View.GONE);
				}
			});
		}
	}

	// Columns are 85 dp converted to pixels for this screen; the same value is passed as both
	// image and column width.
	final void handleGames(byte[] data) {
		Gson gson = new Gson();
		final Games games = gson.fromJson(new String(data), Games.class);
		GameAuxiliaryUtils.logDebug("MimeInfoView：" + new String(data));
		if (games.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int columnWidth = GameAuxiliaryUtils.dpToPx(activity, 85.0F);
					gridView = (GridView) findViewById(GameMResource.getResourceId(
							activity, "id", "game_me_gridView"));
					showGames(columnWidth, columnWidth, games);
				}
			});
		} else if (games.getResult().equals("INVALID")) {
			GameAuxiliaryUtils
					.login(activity, uiHandler, "", "",
							GameConfigs.LOGIN_WAY_VISITOR, null);
		} else {
			GameAuxiliaryUtils.showToast(activity, "数据获取失败");
			hideLoadGame();
		}
	}

	// An empty or missing list collapses the whole games section. Otherwise all games go in one
	// row: with 4 games and a 170 px column, the grid gets 4 columns and is 680 px wide.
	// NO_STRETCH keeps each column at exactly that width, so the total matches.
	final void showGames(int imageWidth, int columnWidth, Games games) {
		ArrayList<Games.Game> appList = games.getGames();
		if (appList == null || appList.size() == 0) {
			hideLoadGame();
		} else {
			// 所有游戏排成一行，GridView宽度按列数计算
			LayoutParams params = (LayoutParams) gridView.getLayoutParams();
			params.height = LayoutParams.MATCH_PARENT;
			params.width = appList.size() * columnWidth;
			gridView.setLayoutParams(params);
			gridView.setNumColumns(appList.size());

			gridView.setColumnWidth(columnWidth);
			gridView.setStretchMode(GridView.NO_STRETCH);

			adapter = new GameAdapter(activity, appList);
			gridView.setAdapter(adapter);
			// Returns the scroll view to the top once the grid's size has changed.
			scrollView.smoothScrollTo(0, 0);

			setLoadGameVisible(false);
		}
	}

	// Posts to the UI thread, so network callbacks and uiHandler can call it directly; it hides
	// both content and progress.
	final void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	// The scroll content and the progress layout are shown in turn, never together, and the error
	// layout is hidden in both cases.
	private void showProgress(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isShow) {
					scrollView.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.GONE);
				} else {
					scrollView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	// Uses INVISIBLE so the section keeps its space while it switches between the grid and the
	// loading indicator; hideLoadGame uses GONE instead to collapse both.
	private void setLoadGameVisible(final boolean isShow) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isShow) {
					gameLayout.setVisibility(View.VISIBLE);
					loadGameLayout.setVisibility(View.INVISIBLE);
				} else {
					gameLayout.setVisibility(View.INVISIBLE);
					loadGameLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideLoadGame() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gameLayout.setVisibility(View.GONE);
				loadGameLayout.setVisibility(View.GONE);
			}
		});
	}

	// The isShowing check skips the dismiss when the dialog was never shown or is already closed.
	final void dismissProgressDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// The dialog is dismissed before the result is checked, so it closes on both success and
	// failure. On success the avatar is redrawn from the local cropped file, not downloaded again:
	// decoded, scaled to 130 by 130, given corners of radius 20, and then the refresh listener is
	// told.
	private void handleUploadResult(String result) {
		Gson gson = new Gson();
		final GamePostResult postResult = gson.fromJson(result,
				GamePostResult.class);
		GameAuxiliaryUtils.logDebug("MimeInfoView：" + result);

		dismissProgressDialog();

		if (postResult.getResult().equals("SUCCESS")) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameAuxiliaryUtils.showToast(activity, "上传头像成功");
					Bitmap cutBitmap = GamePhotoUtils.decodeUriAsBitmap(activity, photoUri);
					Bitmap scaledBitmap = GameImageUtil.scaleBitmap(cutBitmap, 130f, 130f);
					Bitmap roundBitmap = GameImageUtil.roundCorners(scaledBitmap, 20f);
					iconView.setImageBitmap(roundBitmap);
					if (refreshHeadListener != null) {
						refreshHeadListener.onRefresh();
					}
				}
			});

		} else {
			GameAuxiliaryUtils.showToast(activity, "上传头像失败，请重试");
		}

	}

	// Ids are resolved by name on each click and compared in turn. The error layout retries with
	// requestUserInfo when a user is loaded, or with the full checkUser otherwise. The four
	// section layouts pass an empty string to their listeners.
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getResourceId(activity, "id", "game_me_layout_error")) {
			showProgress(true);
			if (user != null) {
				requestUserInfo();
			} else {
				checkUser();
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_layout_photo")) {
			if (photoListener != null) {
				photoListener.onOpenPhoto("");
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_layout_fav")) {
			if (favListener != null) {
				favListener.onOpenFav("");
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_layout_comment")) {
			if (commentListener != null) {
				commentListener.onOpenComment("");
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_layout_like")) {
			if (likeListener != null) {
				likeListener.onOpenLike("");
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_tv_game_update")) {
			// Shows the loading indicator in place of the grid until the refetch completes.
			setLoadGameVisible(true);
			requestGames();
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_layout_msg")) {
			if (msgListener != null) {
				msgListener.onOpenMsg();
			}
		} else if (v.getId() == GameMResource.getResourceId(activity, "id",
				"game_me_icon_game")) {
			// Uses the fragment's activity, so the crop result returns through the fragment to the
			// listener registered in initViews; the output is 480 by 480 and written to photoUri.
			GamePhotoUtils.pickAndCropImage(GameMainFragment.instance.getActivity(),
					photoUri, 480, 480, REQUEST_CODE_CROP_HEAD);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with the crop request code starts an upload; a cancelled crop and other
		// request codes are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_CROP_HEAD:// 裁剪成功
				if (photoUri != null) {
					uploadAvatar();
				}
				break;
			}
			break;
		}
	}

	// The progress dialog stays up until uiHandler receives UPLOAD_DONE or UPLOAD_FAILED. The sid
	// goes as a form field, and the cropped image is read from HEAD_TEMP_PATH.
	private void uploadAvatar() {
		user = GameUserManager.loadUser(activity);
		if (user != null) {
			progressDialog.show();
			String sid = user.getSid();
			List<String[]> params = new ArrayList<String[]>();
			params.add(new String[] { "sid", sid });

			GameHttpMultipartRequest
					.upload("http://www.api-server.example:8091/account/update_avatar",
							params, HEAD_TEMP_PATH, uiHandler);
		}
	}

}
