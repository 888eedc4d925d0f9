/*
 * Takes a name and a password and starts either a registration or an account login through the
 * same path. Each button click checks both fields and the network, picks the login way from the
 * clicked button's id, and passes both the Handler field and the refresh listener to
 * GameAuxiliaryUtils.login. The Handler turns failure codes into toasts.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.base.GameMResource;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;

/**
 * 注册、登录视图
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameUpdateNicknameView extends LinearLayout implements View.OnClickListener {

	Activity activity;
	EditText nameEdit;
	EditText pwdEdit;
	private onRefreshViewListener refreshListener;

	public void setOnRefreshViewListener(onRefreshViewListener l) {
		refreshListener = l;
	}

	public onRefreshViewListener getOnrefreshViewListener() {
		return refreshListener;
	}

	// 登录回调：1 网络错误，3 用户名不存在，4 密码错误
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_FAILED:
				GameAuxiliaryUtils.showToast(activity, "网络或服务器错误，请重试");
				break;
			case GameConfigs.LOGIN_USER_NAME_ERROR:
				GameAuxiliaryUtils.showToast(activity, "用户名不存在");
				break;
			case GameConfigs.LOGIN_PWD_ERROR:
				GameAuxiliaryUtils.showToast(activity, "密码错误");
				break;
			// Any code without a case here, a successful login included, is ignored by this
			// handler.
			default:
				break;
			}
		}
	};

	public GameUpdateNicknameView(Activity activity) {
		super(activity);
		this.activity = activity;
		View rootView = LayoutInflater.from(activity).inflate(
				GameMResource.getIdentifier(activity, "layout", "game_layout_update_nickname"), null);
		addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		nameEdit = (EditText) findViewById(GameMResource.getIdentifier(activity, "id", "game_update_nickname_et_name"));
		pwdEdit = (EditText) findViewById(GameMResource.getIdentifier(activity, "id", "game_update_nickname_et_pwd"));
		findViewById(GameMResource.getIdentifier(activity, "id", "game_update_nickname_btn_register")).setOnClickListener(this);
		findViewById(GameMResource.getIdentifier(activity, "id", "game_update_nickname_btn_login")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so input made only of spaces counts as empty and is refused
		// with a toast.
		String nickname = nameEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(pwd)) {
			GameAuxiliaryUtils.showToast(activity, "请输入昵称和密码");
			return;
		}
		if (!GameAuxiliaryUtils.isNetworkAvailable(activity)) {
			GameAuxiliaryUtils.showNoNetworkDialog(activity);
			return;
		}
		// Only the register and login buttons have this listener, so any click that is not on the
		// register button uses LOGIN_WAY_ACCOUNT.
		int loginWay = v.getId() == GameMResource.getIdentifier(activity, "id", "game_update_nickname_btn_register")
				? GameConfigs.LOGIN_WAY_REGISTER : GameConfigs.LOGIN_WAY_ACCOUNT;
		// The listener set through setOnRefreshViewListener is passed on, or null if none was set.
		GameAuxiliaryUtils.login(activity, handler, nickname, pwd, loginWay, getOnrefreshViewListener());
	}
}
